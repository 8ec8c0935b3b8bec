// Stand-in for Firebase (not served in a form that runs on the JVM host): logs through android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics: Firebase is not served in a form that runs on the JVM host,
 * so the crash log is written to android.util.Log instead of being sent anywhere.
 */
public class FirebaseCrashlytics
{
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return INSTANCE;
    }

    public void log(String message)
    {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable)
    {
        Log.e(TAG, "recorded exception", throwable);
    }
}
