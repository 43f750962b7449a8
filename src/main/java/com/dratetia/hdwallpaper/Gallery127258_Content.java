/*
 * Shows one full-size photo from the gallery's asset folder, chosen by the "index_position" intent
 * extra, under the gallery's title. The base class sets the layout through setContentView before
 * this onCreate looks up the photo view. It offers Up to the first class named in
 * activity_000_classes when the name of the app's theme contains "material".
 */
package com.dratetia.hdwallpaper;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one full-size photo of the gallery, the one at the "index_position" extra
 */
public class Gallery127258_Content extends AndromoActivity
{

    private static AndromoActivity.ThemeHelper appHelper = new AndromoActivity.ThemeHelper();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery127258_activity_title);

        // A missing extra opens the first photo; the index must lie within the array or the lookup
        // throws.
        int photoIndex = getIntent().getIntExtra("index_position", 0);
        String photoArray[] = getResources().getStringArray(R.array.Gallery127258_photo_files);
        ImageView photoView = findViewById(R.id.photo);

        // File names in the array are relative to this asset folder. On an IOException the view
        // stays empty and the screen still opens.
        try (InputStream in = getAssets().open("Gallery127258/gallery_741117_578290_127258/" + photoArray[photoIndex]))
        {
            photoView.setImageBitmap(BitmapFactory.decodeStream(in));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery127258_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return (appHelper.hasTheme(this, "material"));
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_content_main);
    }
}
