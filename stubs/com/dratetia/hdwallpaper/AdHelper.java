package com.dratetia.hdwallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Ad stand-in: the app has no ad service, so the content ad container is left empty.
 */
public final class AdHelper
{
    public static void setupContentAd(Activity activity, LinearLayout adContainerLayout)
    {
    }
}
