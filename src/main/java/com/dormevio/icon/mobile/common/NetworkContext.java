/*
 * Reads the active network and the current Wi-Fi connection through Android system services and
 * turns each into a string, with a null or empty reason treated as the empty string.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.common.base.Strings;

public class NetworkContext {
    private static final String TAG = "NetworkContext";

    // Never allow logging exceptions to prevent an exception from breaking control flow
    // with respect to one or more features of the application.
    public static void logNetworkContext(Context context, String reason) {
        // Catching Throwable also covers failures from the system services themselves, such as a
        // missing service or a SecurityException when a permission is absent.
        try {
            String message = Strings.isNullOrEmpty(reason)
                    ? "" : reason;

            String networkInfo = null;
            NetworkInfo activeNetwork = getNetworkInfo(context);
            if (activeNetwork != null) {
                networkInfo = activeNetwork.toString();
            }

            String wifiInfo = null;
            WifiInfo wifiDetails = getWifiInfo(context);
            if (wifiDetails != null) {
                wifiInfo = wifiDetails.toString();
            }

        } catch (Throwable e) {

        }
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connection getActiveNetworkInfo returns null, which logNetworkContext checks
        // before calling toString.
        return connectivityManager.getActiveNetworkInfo();
    }

    private static WifiInfo getWifiInfo(Context context) {
        // Asks the application context for WifiManager, since getting WIFI_SERVICE from an
        // Activity context can leak that Activity on older Android versions.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
