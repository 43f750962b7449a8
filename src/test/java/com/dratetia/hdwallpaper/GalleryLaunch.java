/*
 * Waits by polling. Each pass sleeps so the cache's worker threads can decode, then drains the
 * main looper so their posted callbacks reach the views. It asserts nothing; its output is printed
 * lines and an image file.
 */
package com.dratetia.hdwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: launches the gallery as a launcher does, lets the thumbnails load, prints
 * the title and the tiles and saves a screenshot of the window to target/gallery.png.
 * Run with: mvn -q test -Dtest=GalleryLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryLaunch
{
    @Test
    public void launch() throws Exception
    {
        // The manifest's MAIN/LAUNCHER activity, as a launcher finds it
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the create, start, resume and visible steps, so the views are laid out and
        // the adapter has bound its tiles before they are read.
        Activity gallery = Robolectric.buildActivity(
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);

        // Gives up after 100 passes of about 20 ms each, roughly two seconds, and goes on with
        // whatever has loaded by then.
        for (int i = 0; (i < 100) && (loadedTiles(recycler) < recycler.getChildCount()); i++)
        {
            Thread.sleep(20);
            // Decoding runs on pool threads, but a drawable reaches its view only through a
            // message posted to the main looper, and that message runs here.
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + gallery.getActionBar().getTitle());
        // Names are looked up by child index, so tile i is printed with entry i.
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery127258_photo_index_files);

        for (int i = 0; i < recycler.getChildCount(); i++)
        {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            int[] location = new int[2];
            thumbnail.getLocationInWindow(location);
            System.out.println("Tile " + i + ": " + thumbnails[i] + " at " + location[0] + "," + location[1] + ", "
                + thumbnail.getWidth() + "x" + thumbnail.getHeight() + (thumbnail.getDrawable() != null ? ", loaded" : ""));
        }

        View window = gallery.getWindow().getDecorView();
        // Sized to the laid-out decor view; draw renders the whole view tree into this bitmap.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));

        // A relative path, resolved against the working directory of the test run.
        try (FileOutputStream out = new FileOutputStream("target/gallery.png"))
        {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screenshot: target/gallery.png");
    }

    private static int loadedTiles(RecyclerView recycler)
    {
        int loaded = 0;

        for (int i = 0; i < recycler.getChildCount(); i++)
        {
            // Counts children whose thumbnail has a drawable; ThumbnailLoadRequest sets one only
            // when its load arrives.
            loaded += (((ImageView)recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) ? 1 : 0;
        }

        return loaded;
    }
}
