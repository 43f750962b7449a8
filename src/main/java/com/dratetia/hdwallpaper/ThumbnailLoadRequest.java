package com.dratetia.hdwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A thumbnail waiting to be shown in its ImageView once BitmapCache has loaded it
 */
public final class ThumbnailLoadRequest
{
    private final ImageView imageView;

    private final String path;

    public ThumbnailLoadRequest(ImageView imageView, String path)
    {
        this.imageView = imageView;
        this.path = path;
    }

    /**
    * Called on the main thread. A recycled view has been tagged with another path, so it is left alone.
    */
    void onLoaded(BitmapDrawable drawable)
    {
        if (path.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
