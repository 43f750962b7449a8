/*
 * Drives the gallery screen and its photo screen under Robolectric and checks thumbnails,
 * navigation, the long-press menu, wallpaper setting, the storage permission and sharing. Each
 * test starts the launcher activity through startGallery, which polls until the last tile's
 * thumbnail has loaded. It then acts through long presses and menu choices that drain the main
 * looper. The wallpaper service and the media store are replaced by recording versions, whose
 * static state registerMediaStore resets before every test. Expected bytes are read from the same
 * assets the app ships, so the checks follow those files rather than fixed contents.
 */
package com.dratetia.hdwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric applies WallpaperService in place of WallpaperManager's own shadow for every test in
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryTest.WallpaperService.class)
public class GalleryTest
{
    /**
     * Asset folder that holds the gallery's photos; the app and the provider URIs both name it
     * this way.
     */
    private static final String FOLDER = "Gallery127258/gallery_741117_578290_127258/";

    /**
     * The storage permission that copying a wallpaper needs, granted or checked by its string
     * name.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Expected top-left pixel of photos 1 to 3, in tile order; these are checked on the thumbnails
     * and on the full photo.
     */
    private static final int[] PHOTO_COLOURS = {0xffc82828, 0xff28963c, 0xff2850c8};

    private ContentResolver resolver;

    /**
     * Set by startGallery; the helpers below act on this activity.
     */
    private Gallery127258 gallery;

    @Before
    public void registerMediaStore()
    {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registers the recording media store under the "media" authority. The static recorders
        // are then cleared so that one test's cursors or wallpaper bytes cannot leak into another
        // test's checks.
        Robolectric.setupContentProvider(RecordingMediaStore.class, "media");
        RecordingMediaStore.cursors.clear();
        WallpaperService.wallpaper = null;
        WallpaperService.stream = null;
        WallpaperService.unreadable = false;
    }

    @Test
    public void opensGalleryWithASquareLoadedTilePerThumbnail() throws Exception
    {
        RecyclerView recycler = startGallery();

        assertEquals("Wallpaper Gallery", gallery.getActionBar().getTitle());
        // The gallery shows no Up arrow, since the base class enables it only when a parent is
        // both reachable and found.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(3, recycler.getChildCount());

        for (int i = 0; i < 3; i++)
        {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap bitmap = ((BitmapDrawable)thumbnail.getDrawable()).getBitmap();
            // Tiles are square and hold a 96 px wide bitmap decoded by BitmapCache.
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
            assertEquals(96, bitmap.getWidth());
            assertEquals(PHOTO_COLOURS[i], bitmap.getPixel(0, 0));
        }
    }

    @Test
    public void loadedThumbnailLeavesAViewRecycledForAnotherPathAlone() throws Exception
    {
        startGallery();
        String path = FOLDER + "photo_1.png";
        ImageView recycled = new ImageView(gallery);
        // A view tagged with another path stands for a recycled row, so the request must not paint
        // it.
        recycled.setTag("another path");
        ThumbnailLoadRequest request = new ThumbnailLoadRequest(recycled, path);
        BitmapCache cache = BitmapCache.getInstance(gallery);

        // Polls up to 200 times at 10 ms until the cache holds the photo; the request's callback
        // is then still queued on the main looper.
        for (int i = 0; (i < 200) && (cache.getDrawable(path, request) == null); i++)
        {
            Thread.sleep(10);
        }

        // Runs the posted onLoaded, which skips the view because its tag differs from the
        // request's path.
        idle();
        assertNotNull(cache.getDrawable(path, request));
        assertNull(recycled.getDrawable());
        assertEquals("another path", recycled.getTag());
    }

    @Test
    public void tapOpensThatPhotoAndUpReturnsToGallery() throws Exception
    {
        // Clicking the second tile opens the content screen with index 1.
        startGallery().getChildAt(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery127258_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // Built from the same intent the gallery started, so the extra arrives just as it does in
        // the app.
        Gallery127258_Content content = Robolectric.buildActivity(Gallery127258_Content.class, opened).setup().get();
        Bitmap photo = ((BitmapDrawable)((ImageView)content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // The full-size photo is 800 px high, unlike the 96 px thumbnail.
        assertEquals(800, photo.getHeight());
        assertEquals(PHOTO_COLOURS[1], photo.getPixel(0, 0));
        assertEquals("Wallpaper Gallery", content.getActionBar().getTitle());
        assertNotEquals(0, content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Up starts the gallery with CLEAR_TOP and finishes the content screen, as
        // onOptionsItemSelected does.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery127258.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndStartsTheSetAsChooser() throws Exception
    {
        // Granted up front so that choosing the action goes straight to copying instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        startGallery();
        AlertDialog menu = longPress(1);
        assertEquals("Photo", shadowOf(menu).getTitle());
        // Both actions are offered on a device that does not block wallpapers.
        assertEquals("[Set as wallpaper, Share]", titles(menu).toString());

        choose(menu, "Set as wallpaper");
        // The chooser wraps ACTION_ATTACH_DATA pointing at media store row 1, which holds the copy
        // of photo 2.
        Intent attach = startedChooser(Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", attach.getType());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
        File copy = savedFile(1);
        assertEquals("wallpaper.png", copy.getName());
        assertArrayEquals(asset("photo_2.png"), Files.readAllBytes(copy.toPath()));

        // The name is taken now: the next copy is numbered and gets a row of its own
        choose(longPress(0), "Set as wallpaper");
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"),
            startedChooser(Intent.ACTION_ATTACH_DATA).getData());
        assertEquals("wallpaper1.png", savedFile(2).getName());
        assertArrayEquals(asset("photo_1.png"), Files.readAllBytes(savedFile(2).toPath()));

        // The file of row 1 is gone, so its name is free again and the media store row is found, not added
        assertTrue(copy.delete());
        choose(longPress(2), "Set as wallpaper");
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
            startedChooser(Intent.ACTION_ATTACH_DATA).getData());
        // The copy of photo 3 is written under the freed name.
        assertArrayEquals(asset("photo_3.png"), Files.readAllBytes(copy.toPath()));

        // Every cursor the app took from the media store has been closed.
        for (Cursor cursor : RecordingMediaStore.cursors)
        {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void storagePermissionIsAskedForAndExplainedFirstWhereDue() throws Exception
    {
        startGallery();
        choose(longPress(0), "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 carries the storage request back to onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        shadowOf(gallery).clearNextStartedActivities();

        // A denial starts nothing; a grant with the same code goes on to the chooser.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        startedChooser(Intent.ACTION_ATTACH_DATA);

        // When a rationale is due, the app first shows an appcompat dialog with
        // file_save_permission_request. Its negative button drops the action, and its positive
        // button asks again with code 2.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        shadowOf(gallery).clearNextStartedActivities();
        choose(longPress(0), "Set as wallpaper");
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
            ((TextView)rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void blockedDeviceOffersOnlySharing() throws Exception
    {
        // An Amazon manufacturer makes DeviceSupport block wallpapers, so only Share is offered.
        ShadowBuild.setManufacturer("Amazon");
        startGallery();
        assertEquals("[Share]", titles(longPress(0)).toString());
    }

    @Test
    public void withNoChooserTheWallpaperIsSetDirectlyOrByTheFallback() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // checkActivities makes startActivity throw for intents that nothing resolves, so the
        // chooser cannot start and the app falls back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startGallery();
        choose(longPress(2), "Set as wallpaper");
        // With no chooser and no google brand, the photo goes straight to
        // WallpaperManager.setStream, and the stream is closed afterwards.
        assertArrayEquals(asset("photo_3.png"), WallpaperService.wallpaper);
        assertClosed(WallpaperService.stream);
        // No toast yet: success is reported only when ACTION_WALLPAPER_CHANGED arrives.
        assertNull(ShadowToast.getTextOfLatestToast());

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The broadcast is delivered when the main looper runs.
        idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // With the google brand and a resolvable ACTION_SET_WALLPAPER, the system picker opens
        // instead.
        ShadowBuild.setBrand("google");
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER),
            new android.content.pm.ResolveInfo());
        choose(longPress(0), "Set as wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void wallpaperThatCannotBeCopiedOrReadShowsTheFailure() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startGallery();

        // A file stands where the app's Pictures folder should be made, so the copy fails
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Sarada Uchiha HD Wallpaper");
        folder.getParentFile().mkdirs();
        // createNewFile returns false if something already stands there, so this also confirms the
        // path was free.
        assertTrue(folder.createNewFile());
        choose(longPress(0), "Set as wallpaper");
        // The copy fails before WallpaperManager is reached, so no stream was handed over.
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        assertNull(WallpaperService.stream);

        assertTrue(folder.delete());
        // Now the copy succeeds but setStream throws; a second failure toast appears, and the
        // stream is still closed.
        WallpaperService.unreadable = true;
        choose(longPress(0), "Set as wallpaper");
        assertEquals(2, ShadowToast.shownToastCount());
        assertClosed(WallpaperService.stream);

        // A wallpaper-changed broadcast after a failure adds no success toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsAStreamThatTheProviderServes() throws Exception
    {
        startGallery();
        choose(longPress(2), "Share");
        Intent send = startedChooser(Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        // The stream URI is the provider's authority followed by the asset path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.dratetia.hdwallpaper.provider.FileAssetProvider/" + FOLDER + "photo_3.png",
            stream.toString());

        // Reading through the resolver goes through FileAssetProvider.openAssetFile and must
        // return the asset's bytes.
        try (InputStream in = resolver.openInputStream(stream))
        {
            assertArrayEquals(asset("photo_3.png"), in.readAllBytes());
        }

        // The type comes from getType's guess on the extension.
        assertEquals("image/png", resolver.getType(stream));
    }

    /**
     * The device's wallpaper service, which Robolectric's own shadow cannot stand in for on SDK 35: it keeps the
     * last stream and its bytes, or fails to read one where told to.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService
    {
        /**
         * Bytes read from the last stream set.
         */
        static byte[] wallpaper;

        /**
         * Last stream handed to setStream, kept so tests can check that it was closed.
         */
        static InputStream stream;

        /**
         * When true, setStream throws IOException before reading anything.
         */
        static boolean unreadable;

        @Implementation
        protected void setStream(InputStream data) throws IOException
        {
            stream = data;

            if (unreadable)
            {
                throw new IOException("unreadable");
            }

            wallpaper = data.readAllBytes();
        }
    }

    /**
     * The media store, keeping each cursor that it hands out
     */
    public static class RecordingMediaStore extends MediaStoreProvider
    {
        /**
         * Static, so every provider instance shares it; registerMediaStore clears it before each
         * test.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Reading a closed stream throws. A read that returns, even -1 at the end, means the stream
     * was left open. fail throws an AssertionError, which is an Error, so the catch does not
     * swallow it.
     */
    private static void assertClosed(InputStream stream)
    {
        try
        {
            stream.read();
            fail("stream still open");
        }
        catch (IOException | RuntimeException closed)
        {
        }
    }

    /**
     * Polls until the last laid-out tile's thumbnail has a drawable, for at most 200 passes of
     * about 10 ms. Each pass drains the main looper so posted loads reach the views.
     */
    private RecyclerView startGallery() throws Exception
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        gallery = Robolectric.buildActivity(Gallery127258.class, launch).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);

        for (int i = 0; (i < 200) && (((ImageView)recycler.getChildAt(recycler.getChildCount() - 1)
            .findViewById(R.id.thumbnail)).getDrawable() == null); i++)
        {
            Thread.sleep(10);
            idle();
        }

        return recycler;
    }

    /**
     * Long-presses the tile at this child index and returns the newest AlertDialog, taken to be
     * that tile's menu.
     */
    private AlertDialog longPress(int tile)
    {
        ((RecyclerView)gallery.findViewById(R.id.recycler)).getChildAt(tile).performLongClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Item titles in list order; the adapter's items are MenuItems.
     */
    private static List<CharSequence> titles(AlertDialog menu)
    {
        List<CharSequence> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();

        for (int i = 0; i < items.getCount(); i++)
        {
            titles.add(((MenuItem)items.getItem(i)).getTitle());
        }

        return titles;
    }

    /**
     * Picks the item by title so the checks do not depend on its position, then drains the looper
     * for the work the choice posts.
     */
    private static void choose(AlertDialog menu, String title)
    {
        shadowOf(menu).clickOnItem(titles(menu).indexOf(title));
        idle();
    }

    /**
     * Checks that the next started activity is a chooser, and returns the intent it wraps, failing
     * if that intent's action differs.
     */
    private Intent startedChooser(String action)
    {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    /**
     * Row numbers count from 1, as the content URIs do, while cursor positions count from 0; the
     * _data column holds the copy's file path.
     */
    private File savedFile(int row)
    {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null))
        {
            cursor.moveToPosition(row - 1);
            return new File(cursor.getString(cursor.getColumnIndex("_data")));
        }
    }

    /**
     * Reads the shipped asset, so the expected bytes match whatever the build packs.
     */
    private byte[] asset(String name) throws IOException
    {
        try (InputStream in = gallery.getAssets().open(FOLDER + name))
        {
            return in.readAllBytes();
        }
    }

    /**
     * Runs every message due on the main looper, including posted thumbnail loads, dialog work and
     * broadcasts.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
