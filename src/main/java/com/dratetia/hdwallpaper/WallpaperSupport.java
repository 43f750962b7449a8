package com.dratetia.hdwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How a wallpaper is set on this device, read from android.os.Build
 */
public final class WallpaperSupport
{
    /**
    * The "set as" chooser hands the photo over through the media store, whose ACTION_ATTACH_DATA handlers
    * came with API 9
    */
    public static boolean useChooser()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
    * Google's devices ship a wallpaper picker that can take over when no app answers the chooser
    */
    public static boolean hasFallback()
    {
        return "google".equalsIgnoreCase(Build.BRAND);
    }

    /**
    * Opens the system's wallpaper picker
    */
    public static void showFallback(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
