/*
 * Starts the app's launcher activity under Robolectric on a 1080 by 1920 px screen and checks its
 * grid, tap, long-press menu, share and wallpaper flows end to end. Each test begins from the
 * package's launch intent with the main looper idled, so thumbnails and posted work have already
 * run. The helpers long-press a cell to build its context menu, grant storage permission, and
 * unwrap the chooser's inner intent. MediaProvider is registered under the media authority, so the
 * wallpaper copy's query and insert land in a list whose row ids the tests can predict.
 */
package com.elnorix.LotusFlowerHDWallpapersAG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The gallery as the launcher starts it: grid, tap, long-press menu, share and set as wallpaper */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Gallery57884Test {
    /**
     * Kept so the ad test can drive the lifecycle through stop and restart after setup.
     */
    private ActivityController<Gallery57884> controller;
    private Gallery57884 activity;
    private RecyclerView recycler;

    @Before
    public void startLauncherActivity() throws Exception {
        // thumbnails decode at once; their results still come back through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // loadCount is static and would carry over from the previous test, so it is cleared before
        // the activity hands out its ad area.
        AdLoader.loadCount = 0;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elnorix.LotusFlowerHDWallpapersAG");
        // The manifest's launcher entry must resolve to Gallery57884, so every test covers the
        // activity a user actually lands on.
        assertEquals(Gallery57884.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and makes the activity visible, which also posts the
        // delayed ad load for DELAYED_AD_LOAD_MILLIS later.
        controller = Robolectric.buildActivity(Gallery57884.class, launch).setup();
        activity = controller.get();
        // Runs the thumbnail results and other work already due; the delayed ad load is not yet
        // due, so it does not run here.
        shadowOf(Looper.getMainLooper()).idle();
        recycler = activity.findViewById(R.id.recycler);
    }

    /**
     * One ad load happens during creation and a second once the delay elapses; the flag set on the
     * first onStart keeps later starts from posting it again.
     */
    @Test
    public void startShowsTitleAndHandsTheAdAreaToTheAdLoaderThenOnceMoreAfterADelay() {
        assertEquals("Photo Gallery", String.valueOf(activity.getSupportActionBar().getTitle()));
        View adArea = activity.findViewById(R.id.contentAdLayout);
        // The very LinearLayout found by contentAdLayout must have been passed on, not a copy or
        // another view.
        assertSame(adArea, AdLoader.lastAdLayout);
        assertEquals(1, AdLoader.loadCount);

        // Advancing the paused clock by the delay runs the posted delayedAdLoad, which the test
        // expects to hand the ad area over a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndromoActivity.DELAYED_AD_LOAD_MILLIS));
        assertEquals(2, AdLoader.loadCount);
        // A full stop and restart calls onStart again, but delayedAdLoadPosted is already true, so
        // nothing new is posted and the count stays at 2.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndromoActivity.DELAYED_AD_LOAD_MILLIS));
        assertEquals(2, AdLoader.loadCount);
    }

    @Test
    public void gridShowsEveryThumbnailFromItsAssetAndARebindUsesTheCache() {
        // 1080 px wide, 1920 high: three columns of 360 px with 4dp (12 px) between cells
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < 3; i++) {
            View cell = recycler.getChildAt(i);
            ImageView thumbnail = cell.findViewById(R.id.thumbnail);
            // 1080 px over three columns gives each thumbnail 360 px.
            assertEquals(360, thumbnail.getLayoutParams().width);
            // GridSpacingDecoration sets half the spacing on every side: round(4 dp × 3.0 density
            // / 2) = 6 px. Two neighbouring cells together then leave 12 px between them.
            assertEquals(6, recycler.getLayoutManager().getLeftDecorationWidth(cell));
            // The drawable must be the decoded asset bitmap, which shows that the background load
            // reached the cell.
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertEquals(120, bitmap.getWidth());
            // ThumbnailLoadTask clears the tag once it sets the image, so a null tag means no load
            // is still waiting on this cell.
            assertNull(thumbnail.getTag());
        }

        Gallery57884.ThumbnailAdapter adapter = (Gallery57884.ThumbnailAdapter) recycler.getAdapter();
        // A fresh holder bound to an already loaded position must get its drawable straight from
        // ImageCache rather than start a new decode.
        Gallery57884.ThumbnailAdapter.ThumbnailViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(holder, 1);
        ImageView bound = ((Gallery57884.ThumbnailAdapter.ThumbnailViewHolder) recycler.findViewHolderForAdapterPosition(1)).thumbnail;
        // Same instance, not just equal content: loadDrawable returned the cached BitmapDrawable
        // for the same asset path.
        assertSame(bound.getDrawable(), holder.thumbnail.getDrawable());
    }

    @Test
    public void tapOpensTheContentActivityShowingThatFullSizePhoto() {
        // Tapping the second cell must open the full-size view for adapter position 1.
        recycler.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery57884_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        // Builds the content activity from the very intent that was started, so its setContentView
        // reads index_position 1 and loads the second entry of Gallery57884_photo_files.
        Gallery57884_Content content = Robolectric.buildActivity(Gallery57884_Content.class, started).setup().get();
        Bitmap photo = ((BitmapDrawable) content.photoView.getDrawable()).getBitmap();
        assertEquals(640, photo.getHeight());
        // photo_2.jpg is green, photo_1.jpg red
        int pixel = photo.getPixel(10, 10);
        // A green pixel tells position 1 apart from its neighbours, so an off-by-one index would
        // fail here.
        assertTrue(Color.green(pixel) > 100 && Color.red(pixel) < 100);
    }

    @Test
    public void longPressOffersWallpaperAndShareWithThePositionAsItemId() {
        // Long-pressing the third cell, position 2, builds the menu exactly as the framework would
        // for that view.
        ContextMenuBuilder menu = longPress(2);
        assertEquals("Photo options", String.valueOf(menu.getHeaderTitle()));
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        MenuItem share = menu.getItem(1);
        assertEquals("Set as wallpaper", String.valueOf(wallpaper.getTitle()));
        // The group id tells the two actions apart (1 for wallpaper, 3 for share), while the item
        // id carries the grid position, so the selection handler knows which photo was pressed.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals("Share", String.valueOf(share.getTitle()));
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void shareHandsOutAProviderUriThatGivesThePhotosBytes() throws Exception {
        // The share item must be consumed (true) and must start a chooser around an ACTION_SEND
        // intent.
        assertTrue(activity.onContextItemSelected(longPress(2).getItem(1)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the provider's class name, and the path is the asset folder plus the
        // entry at position 2.
        assertEquals("content://com.elnorix.LotusFlowerHDWallpapersAG.provider.FileAssetProvider/Gallery57884/gallery_0/photo_3.jpg", stream.toString());

        // The application's own resolver stands for the receiving app; both calls go through
        // FileAssetProvider.
        ContentResolver otherApp = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("image/jpeg", otherApp.getType(stream));
        try (InputStream in = otherApp.openInputStream(stream);
             InputStream asset = activity.getAssets().open("Gallery57884/gallery_0/photo_3.jpg")) {
            // The bytes read through the provider must match the asset byte for byte.
            assertArrayEquals(readAll(asset), readAll(in));
        }
        try {
            // Appending a segment names no asset, so the provider's IOException must surface as
            // FileNotFoundException.
            otherApp.openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void grantedWallpaperCopiesThePhotoToPicturesAndOffersItsMediaUriToTheSetAsChooser() throws Exception {
        grantStorage();
        // Registered under MediaStore.AUTHORITY, so the activity's media query and insert reach
        // this fake.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lotus Flower Wallpaper HD..");
        // a row already names the first copy: it is reused
        media.paths.add(new File(dir, "wallpaper.jpg").getAbsolutePath());

        // The first copy, wallpaper.jpg, already has a row at list index 0, so the query answers
        // id 1 and the expected URI is media/1, with no insert.
        activity.onContextItemSelected(longPress(1).getItem(0));
        assertEquals("content://media/external/images/media/1", attachDataOfChooser().getData().toString());
        // A second set is expected to write a new file, wallpaper1.jpg. Having no row, it is
        // inserted and gets id 2, one past the seeded row.
        activity.onContextItemSelected(longPress(1).getItem(0));
        Intent second = attachDataOfChooser();
        assertEquals("content://media/external/images/media/2", second.getData().toString());
        assertEquals("image/*", second.getType());

        byte[] photo = readAll(activity.getAssets().open("Gallery57884/gallery_0/photo_2.jpg"));
        for (String copy : new String[] {"wallpaper.jpg", "wallpaper1.jpg"}) {
            try (InputStream in = new FileInputStream(new File(dir, copy))) {
                assertArrayEquals(photo, readAll(in));
            }
        }
        // One seeded row plus exactly one insert: the reused copy must not be inserted again.
        assertEquals(2, media.paths.size());
    }

    @Test
    public void withoutPermissionTheRationaleDialogOrARequestComesFirstAndOnlyAGrantSetsTheWallpaper() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With a rationale requested, selecting the wallpaper item must first show a dialog rather
        // than ask for the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        activity.onContextItemSelected(longPress(0).getItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog must not request the permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onContextItemSelected(longPress(0).getItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK in the dialog must lead to a request with code 2 for the storage permission alone.
        ShadowActivity.PermissionsRequest afterOk = assertNewRequest(storage, null);

        // With no rationale needed, the request comes straight away; assertNewRequest checks that
        // it is a new request object, not the earlier one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        activity.onContextItemSelected(longPress(1).getItem(0));
        assertNewRequest(storage, afterOk);

        shadowOf(activity).clearNextStartedActivities();
        // A denial, and an empty result such as a cancelled request produces, must start nothing.
        activity.onRequestPermissionsResult(2, new String[] {storage}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The media provider and the grant must exist before the granted result arrives, since
        // that result continues straight into copying the photo.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        grantStorage();
        activity.onRequestPermissionsResult(2, new String[] {storage}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, attachDataOfChooser().getAction());
    }

    @Test
    public void withNoAppForTheChooserTheStreamIsWrittenAndOneChangeShowsOneSuccessMessage() {
        grantStorage();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // With this set, startActivity throws when no app matches, as on a device where nothing
        // answers the Set as chooser, so the photo must be written through WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onContextItemSelected(longPress(2).getItem(0));
        // photo_3.jpg is blue
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // A blue-dominant pixel shows that the third photo, position 2, was the one written.
        assertTrue(Color.blue(wallpaper.getPixel(10, 10)) > 100 && Color.red(wallpaper.getPixel(10, 10)) < 100);

        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts after one set must give exactly one success toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFullSizeEntryIsSkippedBySetAsWallpaperAndShare() {
        // Rebuilds the activity with the first full-size entry empty; recycler is reassigned so
        // that longPress presses cells of this new grid.
        activity = Robolectric.buildActivity(GalleryWithAnEmptyFirstPhoto.class).setup().get();
        recycler = activity.findViewById(R.id.recycler);
        grantStorage();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        assertTrue(activity.onContextItemSelected(longPress(0).getItem(0)));
        assertTrue(activity.onContextItemSelected(longPress(0).getItem(1)));
        // Both items report handled, yet neither a chooser nor a share intent may start for the
        // empty entry.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The gallery whose first full-size entry is empty, an equal but not the same string as "" */
    public static class GalleryWithAnEmptyFirstPhoto extends Gallery57884 {
        /**
         * Cached so every getResources call returns the same wrapper, built lazily from the base
         * resources' assets, metrics and configuration.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        String[] entries = super.getStringArray(id);
                        // Only the full-size file list is altered; other arrays, the thumbnails
                        // among them, stay as they are, so the grid still shows.
                        if (id == R.array.Gallery57884_photo_files) {
                            // new String() gives a distinct empty instance, so only a content
                            // comparison, not an identity one, sees it as empty.
                            entries[0] = new String();
                        }
                        return entries;
                    }
                };
            }
            return resources;
        }
    }

    private void grantStorage() {
        // Granting on the application shadow makes permission checks made through the activity see
        // the permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the latest request after checking that it differs from previous (null when none is
     * expected), that its code is 2, and that it asks for just this one permission.
     */
    private ShadowActivity.PermissionsRequest assertNewRequest(String permission, ShadowActivity.PermissionsRequest previous) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(previous, request);
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        return request;
    }

    private Intent attachDataOfChooser() {
        // Takes the next started activity off the shadow's queue, requires it to be a chooser, and
        // returns the intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Fills a fresh menu through the cell's own context-menu creation, giving what a long press
     * would show for that position; position must be a currently attached child.
     */
    private ContextMenuBuilder longPress(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        recycler.getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; an empty stream gives an empty
     * array, and the caller closes the stream.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A device's media provider as before Android 14, which keeps the DATA path that an insert gives */
    public static class MediaProvider extends ContentProvider {
        /**
         * Row ids are list index plus one: the first path added answers id 1, the second id 2.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // The first selection argument is taken as the file path and must be present; a known
            // path gives a one-row cursor with its id, an unknown one an empty cursor.
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[] {paths.indexOf(selectionArgs[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records the DATA path and returns the new list size as the id, so with one seeded
            // path the first insert answers …/media/2.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for media rows.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Nothing changes on update or delete; both report zero affected rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
