/*
 * Shows a grid of square thumbnails built from bundled photo assets and lets the user open a
 * photo, set it as wallpaper or share it from a long-press menu. onCreate sizes the tiles from the
 * display and attaches the nested adapter; each view holder opens the detail activity on tap and
 * builds a context menu whose group ids (1 wallpaper, 3 share) onContextItemSelected dispatches
 * on. Setting a wallpaper first needs the write-storage permission; the chosen index waits in
 * pendingPhotoIndex until onRequestPermissionsResult resumes applyWallpaper. applyWallpaper copies
 * the asset to the public Pictures folder, finds or makes its MediaStore row and offers a "set as"
 * chooser, falling back to WallpaperManager. The receiver is registered in onCreate and
 * unregistered in onDestroy, and it reads wallpaperSetInProgress to show the success toast.
 */
package com.dratetia.hdwallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery127258 extends AndromoActivity
{

    /**
     * Static, so every instance of this activity shares one helper; isParentReachable uses it to
     * check for the material theme.
     */
    private static AndromoActivity.ThemeHelper appHelper = new AndromoActivity.ThemeHelper();

    /**
     * Created in onCreate only when the layout has a recycler view; it stays null otherwise.
     */
    GalleryAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;

    protected RecyclerView recyclerView;

    /**
    * Request code used when asking for the storage permission from the rationale dialog
    */
    int permissionRequestCode;

    /**
    * Photo index waiting for the storage permission before the wallpaper is set
    */
    private int pendingPhotoIndex;

    /**
     * The value -1 marks it as not yet computed, so onCreate fills it from LayoutUtils only once.
     */
    int spanCount = -1;

    private int selectedPosition = -1;

    /**
     * Evaluated once when the activity object is built; when false, the wallpaper menu entry is
     * never added and applyWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceSupport.isWallpaperBlocked();

    /**
     * Gates both the share menu entry and its handler in onContextItemSelected.
     */
    private boolean canShare = true;

    /**
     * Set to true just before WallpaperManager.setStream and cleared on failure or by the
     * receiver, so the success toast appears only for a change this activity started directly; the
     * chooser path never sets it.
     */
    private boolean wallpaperSetInProgress = false;

    /**
     * Final, so the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * Side length in pixels of each square tile, computed in onCreate before the adapter exists,
     * because every view holder reads it when it is created; it stays 0 if no recycler view is
     * found.
     */
    private int thumbnailSize = 0;

    private int columnCount = 0;

    /**
     * 0 gives a vertical list, 1 a grid with columnCount columns plus spacing, and any other value
     * falls back to the list.
     */
    private int layoutType = 1;

    /**
    * Copies the requested photo asset into the public Pictures directory and returns its file URI
    */
    private Uri saveAssetToPictures(int photoIndex, boolean isWallpaper)
    {
        // Stays null unless a target path is built, and is reset to null when the copy fails.
        Uri fileUri = null;
        File finalFile = null;

        // Determine the path to the requested photo's byte data
        String assetUrlString = getPhotoPath(photoIndex);

        // getPhotoPath returns its empty literal when the array entry has no file name; nothing is
        // copied then and null is returned.
        if (assetUrlString != "")
        {
            Uri assetUri = Uri.parse(assetUrlString);

            if (assetUri != null)
            {
                // For an asset path such as "folder/sub/photo.png", this yields "photo.png".
                String photoFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "photo.png" gives ".png".
                String extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                String photoFileNameNoExtension = photoFileName;

                // Wallpaper copies are always named "wallpaper" plus the original extension, so
                // repeated sets give wallpaper.png, wallpaper1.png and so on through
                // uniqueFilePath.
                if (isWallpaper)
                {
                    if ((photoFileName == null) || ("".equals(photoFileName)))
                    {
                        photoFileNameNoExtension = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        photoFileNameNoExtension = "wallpaper";
                        extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                    }
                }
                else
                {
                    // Without a usable name, the copy falls back to "image" with a ".jpg"
                    // extension.
                    if ((photoFileName == null) || ("".equals(photoFileName)))
                    {
                        photoFileNameNoExtension = "image";
                        extension = ".jpg";
                    }
                }

                // Ensure the Pictures directory is present where we need to save the file
                File publicDir;

                // getExternalStoragePublicDirectory exists from API 8 (FROYO); older builds
                // compose the same Pictures subfolder under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    publicDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Sarada Uchiha HD Wallpaper"
                    );
                }
                else
                {
                    publicDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "Pictures" + File.separator + "Sarada Uchiha HD Wallpaper");
                }

                // Creates any missing parent folders so the output file can be opened for writing.
                if (!publicDir.exists())
                {
                    publicDir.mkdirs();
                }

                // Convert the file path to a unique path
                String dirAbsolutePath = publicDir.getAbsolutePath();

                if (dirAbsolutePath != null)
                {
                    dirAbsolutePath = uniqueFilePath(dirAbsolutePath, photoFileNameNoExtension, extension);
                }

                // Copy the file to an actual file
                if (dirAbsolutePath != null)
                {
                    fileUri = Uri.parse(dirAbsolutePath);

                    if (fileUri != null)
                    {
                        finalFile = new File(fileUri.getPath());
                    }
                }

                if (finalFile != null)
                {
                    AssetFileDescriptor afd = null;

                    try
                    {
                        // AssetManager.openFd throws an IOException for assets stored compressed
                        // in the APK; that case lands in the catch below like any other copy
                        // failure.
                        afd = getResources().getAssets().openFd(assetUrlString);
                        copyStream(afd, finalFile);

                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore can see it; the scan runs asynchronously.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A missing or partial copy is not handed on
                        finalFile.delete();
                        fileUri = null;
                    }
                }
            }
        }

        // Null when the asset path is empty, no target path could be built or the copy failed.
        return fileUri;
    }

/**
* Returns the asset path of the photo at the given index
*/
    private String getPhotoPath(int photoIndex)
    {
        // Empty result means the array entry for this index is empty.
        String value = "";

        // The array is read on every call; an index outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        String photoArray[] = getResources().getStringArray(R.array.Gallery127258_photo_files);

        if (photoArray[photoIndex] != "")
        {
            // Uses the same asset folder as the adapter's thumbnails, but reads the full-size file
            // array, so both arrays must list photos in the same order for an adapter position to
            // match its photo.
            value = "Gallery127258/gallery_741117_578290_127258/" + photoArray[photoIndex];
        }

        return value;
    }

    /**
    * Given a file path and name, returns a unique file path that is not already present, inserting
    * a number before the extension if necessary
    */
    private static String uniqueFilePath(String path, String filename, String extension)
    {
        // With "wallpaper.jpg" and "wallpaper1.jpg" already present, the loop tries counter 1 then
        // 2 and returns ".../wallpaper2.jpg"; the first try has no number at all.
        int counter = 0;
        String repeatNumber = "";
        String effectiveFileName = filename + repeatNumber + extension;
        File testFile = new File(path, effectiveFileName);

        while (testFile.exists())
        {
            counter++;

            // Append the counter to the repeat number string
            repeatNumber = String.valueOf(counter);

            // Reset the filename and test again to see if the file exists
            effectiveFileName = filename + repeatNumber + extension;
            testFile = new File(path, effectiveFileName);
        }

        return "file://" + path + File.separator + effectiveFileName;
    }

/**
* Copies the content of the asset into the given file
*/
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File toFile) throws IOException
    {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;

        try
        {
            // Data moves in 8 KB chunks.
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(assetFileDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(toFile));

            // read returns -1 at end of stream; only count bytes are written because the last read
            // may fill the buffer only partly.
            for (int count; (count = is.read(buffer)) != -1;)
            {
                os.write(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Rethrown so saveAssetToPictures deletes the partial file and returns null.
            throw e;
        }
        finally
        {
            // Closing the buffered output flushes its last bytes to the file, so a failure here is
            // rethrown like a failed write.
            try
            {
                if (is != null)
                {
                    is.close();
                }

                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

/**
* Sets the photo at the given index as wallpaper, either directly or through a "set as" chooser
*/
    private void applyWallpaper(int photoIndex)
    {
        // Does nothing at all when wallpaper setting is disabled for this device.
        if (canSetWallpaper)
        {
            // From Gingerbread on, or when WallpaperSupport asks for it, the photo goes through a
            // MediaStore entry and a chooser; otherwise the else branch below streams the asset
            // straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser())
            {
                if (canSetWallpaper)
                {
                    String imageAssetPath = getPhotoPath(photoIndex);

                    if (imageAssetPath != "")
                    {
                        // access the data for the selected image
                        Uri localUri = saveAssetToPictures(photoIndex, canSetWallpaper);

                        // saveAssetToPictures was passed canSetWallpaper, which is true inside
                        // this branch, so the copy is named "wallpaper"; a null result means no
                        // copy exists and the user is told it failed.
                        if (localUri == null)
                        {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        Uri mediaStoreUri = null;
                        File imageFile = new File(localUri.getPath());
                        String absolutePath = imageFile.getAbsolutePath();

                        // Use the absolute path to get the media store entry, if it already exists
                        String selection = "_data=? ";
                        // Looks up an existing MediaStore row by absolute path; since the scan
                        // requested during the copy is asynchronous, the row may not exist yet,
                        // which the insert below covers.
                        String[] selectionArgs = new String[]{absolutePath};
                        Cursor mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, selection, selectionArgs, null);

                        if ((mediaCursor != null) && (mediaCursor.moveToFirst()))
                        {
                            int columnIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int photoId = mediaCursor.getInt(columnIndex);
                            mediaStoreUri =
                                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(photoId));
                        }

                        // The cursor is closed whether or not a row was found.
                        if (mediaCursor != null)
                        {
                            mediaCursor.close();
                        }

                        // If the media storage entry wasn't found and the single photo file exists, then create a new
                        // media store entry
                        if (mediaStoreUri == null)
                        {
                            // A new row is inserted only when the copied file really exists;
                            // insert returns the content URI of that row.
                            if (imageFile.exists())
                            {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absolutePath);

                                mediaStoreUri =
                                    getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }

                        // If the media storage URI is valid, then set the wallpaper through an attachment option
                        // on the photo
                        if (mediaStoreUri != null)
                        {
                            // ACTION_ATTACH_DATA with an image type offers "set as" handlers such
                            // as wallpaper pickers, and the flags grant them access to the content
                            // URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaStoreUri, "image/*");
                            // The type is also passed as an extra for handlers that read it from
                            // there.
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen handler start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try
                            {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException startActivityException)
                            {
                                // If no activity handles the chooser, use the fallback handler if there is one,
                                // otherwise set the wallpaper directly
                                if (WallpaperSupport.hasFallback())
                                {
                                    WallpaperSupport.showFallback(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if (imageAssetPath != "")
                                        {
                                            try (InputStream in = getResources().getAssets().open(imageAssetPath))
                                            {
                                                // Update the "wallpaper in progress" setting
                                                wallpaperSetInProgress = true;

                                                WallpaperManager.getInstance(this).setStream(in);

                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException e)
                                            {
                                                // Cleared on failure so a later unrelated wallpaper
                                                // change does not show the success toast.
                                                wallpaperSetInProgress = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException e)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // This branch sets the wallpaper directly from the asset stream, with no storage
                // copy or MediaStore entry.
                String imageUrlString = getPhotoPath(photoIndex);

                if (imageUrlString != "")
                {
                    try (InputStream in = getResources().getAssets().open(imageUrlString))
                    {
                        // Update the "wallpaper in progress" setting
                        wallpaperSetInProgress = true;

                        WallpaperManager.getInstance(this).setStream(in);

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        wallpaperSetInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The same string is used as the toolbar title in onCreate.
        return getString(R.string.Gallery127258_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Return the content for the parent class names
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
      // Parent navigation is offered only when the material theme is active.
      return (appHelper.hasTheme(this, "material"));
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean retVal = true;

        // The item id carries the adapter position that onCreateContextMenu passed to menu.add,
        // and the group id picks the action.
        int itemId = item.getItemId();

        // -1 is the RecyclerView "no position" value returned while a holder is detached; such
        // items go to the base class.
        if (itemId != -1)
        {
            switch (item.getGroupId())
            {
                // Invoked with the user presses the "Set Wallpaper" action in the context menu
                case 1:
                    if (canSetWallpaper)
                    {
                        // Code 2 matches the case handled in onRequestPermissionsResult, which
                        // resumes the wallpaper set.
                        permissionRequestCode = 2;
                        // Kept in a field because the permission result arrives later in a
                        // separate callback.
                        pendingPhotoIndex = itemId;

                        // Saving the wallpaper needs the storage permission
                        if (ContextCompat.checkSelfPermission(this,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                        {
                            // True when the user denied the permission before; a dialog explains
                            // why, and only OK triggers the request, while Cancel leaves the
                            // wallpaper unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE"))
                            {
                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery127258.this,
                                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                        permissionRequestCode);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create().show();
                                // Leaves the switch; the wallpaper is applied later from
                                // onRequestPermissionsResult if the permission is granted.
                                break;
                            }

                            // Requested without a rationale; the answer comes back asynchronously.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                            break;
                        }

                        // Permission already held, so the wallpaper is applied at once.
                        applyWallpaper(pendingPhotoIndex);
                    }

                    break;

                // onCreateContextMenu never adds items with group 2; such items are consumed with
                // no action.
                case 2:
                    break;

                // Invoked with the user presses the "Share" action in the context menu
                case 3:

                    if (canShare)
                    {
                        Intent shareIntent = null;

                        // Create the image share intent
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);

                        sendIntent.setType("image/jpeg");

                        // Setup a URI that will expose the content behind the asset via the content provider
                        String imageUrlString = getPhotoPath(itemId);

                        if (imageUrlString != "")
                        {
                            // The asset path is appended to the app's asset provider URI, so the
                            // receiving app reads the bytes through that provider with no file
                            // copy or storage permission.
                            Uri uri = Uri.parse("content://com.dratetia.hdwallpaper.provider.FileAssetProvider/"
                                    + imageUrlString);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            // Create the chooser for the sharing application
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }

                        // Start the sharing app
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }

                    break;

                default:
                {
                    // Any other group is handled by the base activity.
                    retVal = super.onContextItemSelected(item);
                }
            }
        }
        else
        {
            retVal = super.onContextItemSelected(item);
        }

        return(retVal);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Register the receiver for wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Receives wallpaper-changed broadcasts for as long as the activity lives; it is
        // unregistered in onDestroy.
        registerReceiver(wallpaperChangedReceiver, filter);

        if (spanCount == -1)
        {
            spanCount = LayoutUtils.getSpanCount(this);
        }

        setToolbarTitle(R.string.Gallery127258_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            // Smart squared layout
            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Take the smaller screen dimension and cut it in thirds
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Find the best number of columns
            columnCount = (display.getWidth() / thumbnailSize);

            // Continuing the example, 1920/360 truncates to 5, but 1920/360.0 is 5.33, so one more
            // column gives 6, and the tiles become 1920/6 = 320 px, filling the width exactly.
            if (columnCount < (display.getWidth() / ((double)thumbnailSize)))
            {
                columnCount++;
            }

            // Enlarge tiles to fit the entire screen
            thumbnailSize = display.getWidth() / columnCount;

            // Item changes do not alter the RecyclerView's own size, so it can skip relayouts of
            // itself.
            recyclerView.setHasFixedSize(true);

            // Create the layout manager and the adapter
            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // The grid uses columnCount from the tile sizing above, not spanCount.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:

                    // Default to vertical layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // Created only after thumbnailSize is final, since each view holder reads it in its
            // constructor.
            adapter = new GalleryAdapter(this);

            // Show a spacing decoration for grids
            if (layoutType == 1)
            {
                // Spacing is added only in grid mode; list layouts get none.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Setup the ad layout for the content
        LinearLayout adContainerLayout = findViewById(R.id.contentAdLayout);
        // The content ad is set up even when no recycler view was found.
        AdHelper.setupContentAd(this, adContainerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregister the receiver for wallpaper changes
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // An empty result array means the request was interrupted, which is treated like a
                // denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // Uses the index stored when the context menu item was chosen.
                    applyWallpaper(pendingPhotoIndex);
                }

                break;

            default:
                // Other request codes are left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
    * Sets the content view for the activity
    */
    @Override
    protected void setContentView()
    {
        // This layout must hold the recycler and ad container views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * The Adapter for the photo thumbnails
     */
    public final class GalleryAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;

        /**
        * Bitmap cache for photo thumbnails
        */
        private BitmapCache bitmapCache = null;

        private Context context;

        /**
         * Thumbnail files come from a separate array from the full-size files in getPhotoPath;
         * positions in this array are reused as indexes into that one.
         */
        int photoIndexArrayId = R.array.Gallery127258_photo_index_files;

        /**
         * Field initializers run before the constructor body and use the outer activity's
         * resources.
         */
        Resources resources = getResources();

        String photoFiles[] = resources.getStringArray(photoIndexArrayId);

        public GalleryAdapter(Context context)
        {
            // Save the context
            this.context = context;

            inflater = LayoutInflater.from(context);
            // Thumbnails are read through a shared cache instance for this context.
            bitmapCache = BitmapCache.getInstance(context);
        }

        /**
         * The view holder for a thumbnail
         */
        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View root)
            {
                super(root);

                // A tap opens the detail view for this position.
                root.setOnClickListener(this);

                // A long-press menu is attached only when at least one of its actions is
                // available.
                if (canSetWallpaper || canShare)
                {
                    root.setOnCreateContextMenuListener(this);
                }

                thumbnail = root.findViewById(R.id.thumbnail);

                if (thumbnail != null)
                {
                    // Every tile is a square of thumbnailSize pixels, as computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v)
            {
                // While the holder is being removed, this is -1, and that value is passed on
                // unchanged.
                final int adapterPosition = getAdapterPosition();

                try
                {
                    // The detail activity is looked up by name; if the class is absent, the tap
                    // does nothing.
                    Class<?> activityClass = Class.forName("com.dratetia.hdwallpaper.Gallery127258_Content");

                    Intent intent = new Intent(Gallery127258.this, activityClass);
                    // If the detail activity is already in the task, the activities above it are
                    // closed and it is reused.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", adapterPosition);

                    ActivityLauncher.launch(Gallery127258.this, intent);
                }
                catch (ClassNotFoundException e)
                {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the menu item id, and the group ids 1 and 3 tell
                // onContextItemSelected which action was chosen.
                int adapterPos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper)
                {
                    menu.add(1, adapterPos, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare)
                {
                    menu.add(3, adapterPos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount()
        {
            // Item count follows the thumbnail array, so the full-size array needs at least as
            // many entries.
            return (photoFiles.length);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            final ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder)holder;

            if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null))
            {
                final String thumbnailPath = "Gallery127258/gallery_741117_578290_127258/" + photoFiles[position];

                BitmapDrawable wrapper = null;

                ThumbnailLoadRequest loadRequest = new ThumbnailLoadRequest(thumbnailHolder.thumbnail, thumbnailPath);

                // The tag is set before the cache lookup and cleared only when a drawable comes
                // back at once, so a view keeps its tag only while its image is still outstanding.
                thumbnailHolder.thumbnail.setTag(thumbnailPath);

                // Populate the image from the cache (or kick off a lazy load request)
                wrapper = bitmapCache.getDrawable(thumbnailPath, loadRequest);

                if (wrapper != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(wrapper);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated without attaching, because RecyclerView adds the view to the parent itself.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return (new ThumbnailViewHolder(root));
        }
    }

    /**
    * Receiver that fires when the system's wallpaper changes
    */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // If the system wallpaper setting is in progress, then show a visual
            // confirmation for the end user
            if (wallpaperSetInProgress)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Reset so a later change made elsewhere does not repeat the toast.
                wallpaperSetInProgress = false;
            }
        }
    }

}
