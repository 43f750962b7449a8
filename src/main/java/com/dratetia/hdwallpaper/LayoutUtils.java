package com.dratetia.hdwallpaper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Layout sizes computed from the display
 */
public final class LayoutUtils
{
    /**
    * Grid columns of at least 120 dp each that fit across the display, at least one
    */
    public static int getSpanCount(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return Math.max(1, (int)(metrics.widthPixels / metrics.density / 120));
    }
}
