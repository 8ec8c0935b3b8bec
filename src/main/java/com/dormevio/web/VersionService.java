/*
 * Reads this app's version name and code from the package manager once, at construction. It serves
 * them raw, as a parsed Version, or as display text, and if the package lookup fails the name
 * becomes "0" and the code 0.
 */
package com.dormevio.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dormevio.icon.mobile.common.Version;

class VersionService
{
    private String versionName;
    private Integer versionCode;

    public VersionService(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            versionName = "0";
            versionCode = 0;
        }
    }

    public Version getClientVersion()
    {
        // A null result from create falls back to Version.ZERO.
        Version clientVersion = Version.create(versionName);
        if (clientVersion==null)
        {
            clientVersion = Version.ZERO;
        }
        return clientVersion;
    }

    public String getDisplayVersion()
    {
        // For name 2.1 and code 37 this gives "2.1 (37)".
        return String.format("%s (%d)", versionName, versionCode);
    }

    public Integer getVersionCode()
    {
        return versionCode;
    }

    public String getVersionName()
    {
        return versionName;
    }
}
