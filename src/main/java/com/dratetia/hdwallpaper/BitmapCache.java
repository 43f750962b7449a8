/*
 * Keeps decoded asset images in one process-wide least-recently-used cache whose size is counted
 * in bitmap bytes, and decodes misses on the shared AsyncTask thread pool. A caller passes
 * getDrawable a path and a ThumbnailLoadRequest. A hit returns the drawable at once. A miss
 * returns null and later hands the drawable to the request on the main thread. The single instance
 * is bound to the application context, so the cache outlives any one screen.
 */
package com.dratetia.hdwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's memory cache of thumbnails by asset path, bounded to an eighth of the heap
 */
public final class BitmapCache
{
    /**
     * Replaced only when getInstance is given a different application context; the synchronized
     * getInstance guards it.
     */
    private static BitmapCache instance;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The limit is an eighth of the maximum heap, counted in bytes. For example, a 256 MB heap
     * allows 32 MB of bitmap bytes before the least recently used entries are evicted.
     */
    private final LruCache<String, BitmapDrawable> cache =
        new LruCache<String, BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 8))
        {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable)
            {
                return drawable.getBitmap().getByteCount();
            }
        };

    private BitmapCache(Context context)
    {
        this.context = context;
    }

    public static synchronized BitmapCache getInstance(Context context)
    {
        // Compared against the application context, so every activity of one app shares the same
        // instance.
        if ((instance == null) || (instance.context != context.getApplicationContext()))
        {
            instance = new BitmapCache(context.getApplicationContext());
        }

        return instance;
    }

    /**
    * Returns the cached thumbnail, or null after starting to decode it off the main thread; the request then
    * gets it on the main thread
    */
    public BitmapDrawable getDrawable(final String path, final ThumbnailLoadRequest request)
    {
        BitmapDrawable drawable = cache.get(path);

        if (drawable == null)
        {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    Bitmap bitmap = null;

                    try (InputStream in = context.getAssets().open(path))
                    {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // A missing or undecodable asset leaves nothing cached, and the request is
                    // never called back.
                    if (bitmap != null)
                    {
                        final BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                        // Written from a worker thread; LruCache synchronizes its own operations.
                        cache.put(path, loaded);

                        // Posted to the main looper because onLoaded changes the ImageView.
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                request.onLoaded(loaded);
                            }
                        });
                    }
                }
            });
        }

        return drawable;
    }
}
