package com.dratetia.hdwallpaper;

import android.os.Build;

/**
 * What the device the app runs on allows, read from android.os.Build
 */
public final class DeviceSupport
{
    /**
    * Amazon's Fire devices keep their own launcher wallpaper and ignore one set by an app
    */
    public static boolean isWallpaperBlocked()
    {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
