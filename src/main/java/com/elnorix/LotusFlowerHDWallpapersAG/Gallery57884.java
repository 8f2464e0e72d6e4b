/*
 * Shows a grid of photo thumbnails stored as app assets and lets the user open a photo, set it as
 * wallpaper, or share it from a long-press context menu. onCreate sizes square columns from the
 * display and attaches a ThumbnailAdapter, whose view holders send taps to onPhotoClicked and add
 * context menu items in which the group id picks the action and the item id carries the adapter
 * position. onContextItemSelected runs the wallpaper action behind a storage permission check,
 * parking the position in pendingItemId so onRequestPermissionsResult can resume it. A wallpaper
 * is set either by streaming the asset straight to WallpaperManager or by copying it into the
 * public Pictures folder, registering it with MediaStore and offering a "Set as" chooser. The
 * wallpaperPending flag is shared with a receiver registered in onCreate and unregistered in
 * onDestroy, which shows one success toast per change this activity started.
 */
package com.elnorix.LotusFlowerHDWallpapersAG;

import android.Manifest;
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
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;

public class Gallery57884 extends AndromoActivity implements PhotoClickListener {
    // Feature flags
    // Wallpaper and Share features
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    /**
     * Shared by every instance; isParentReachable delegates to it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    // Photo Index grid
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;
    /**
     * -1 means the color has not been resolved yet; onCreate fills it in once from the theme.
     */
    int themeColor = -1;
    private int lastPosition = -1;

    // set while a wallpaper change is pending, to show a success message
    private boolean wallpaperPending = false;
    /**
     * Kept in a field so onDestroy can unregister the same receiver object that onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Set to 2 before the rationale dialog appears, so the dialog's request uses the code that
     * onRequestPermissionsResult checks for.
     */
    int permissionRequestCode;
    /**
     * Holds the adapter position of the photo while the asynchronous permission request is
     * pending, so setAsWallpaper can run later for the right photo.
     */
    private int pendingItemId;

    /**
     * Both stay zero until onCreate derives them from the display size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    // Options to set layoutType with int:
    // 0: single-column list
    // 1: multi-column grid
    private int layoutType = 1;

    // copy image to Pictures folder for handoff (Chooser) out to external apps
    private Uri copyPhotoToPictures(int positionOfPhoto, boolean isWallpaper) {
        String srcPath = getPhotoPath(positionOfPhoto);
        File dstFile = null;
        Uri srcUri = null;
        String trimmedName = null;
        String fileExtension = null;
        Uri dstUri = null;
        // An empty array entry means there is no photo; srcUri then stays null and the whole copy
        // is skipped.
        if (!"".equals(srcPath)) {
            srcUri = Uri.parse(srcPath);
        }
        if (srcUri != null) {
            trimmedName = srcUri.getLastPathSegment();
            fileExtension = trimmedName.lastIndexOf(".") < 0 ? "" : trimmedName.substring(trimmedName.lastIndexOf("."));
            // Wallpaper copies always take the base name "wallpaper" and keep the source
            // extension, while other copies keep the asset's own file name.
            if (isWallpaper) {
                if (trimmedName == null || "".equals(trimmedName)) {
                    trimmedName = "wallpaper";
                    fileExtension = ".jpg";
                } else {
                    fileExtension = trimmedName.lastIndexOf(".") < 0 ? "" : trimmedName.substring(trimmedName.lastIndexOf("."));
                    trimmedName = "wallpaper";
                }
            } else {
                if (trimmedName == null || "".equals(trimmedName)) {
                    trimmedName = "image";
                    fileExtension = ".jpg";
                }
            }
            File dir;
            // getExternalStoragePublicDirectory exists only from API 8, so older builds assemble
            // the same Pictures subfolder path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Lotus Flower Wallpaper HD..");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Lotus Flower Wallpaper HD..");
            }
            // Creates the whole folder chain the first time a copy is made.
            if(!dir.exists()){
                dir.mkdirs();
            }
            String dstPath = dir.getAbsolutePath();
            if( dstPath != null ) {
                dstPath = buildUniqueFilePath(dstPath, trimmedName, fileExtension);
            }
            if( dstPath != null ) {
                dstUri = Uri.parse(dstPath);
                if( dstUri != null ) {
                    dstFile = new File(dstUri.getPath());
                }
            }
            if (dstFile != null) {
                try {
                    // AssetManager.openFd works only on assets stored uncompressed in the package;
                    // for other assets it throws, and the catch below handles that.
                    copyAssetToFile(getResources().getAssets().openFd(srcPath), dstFile);
                    // update Media Provider
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
                } catch (IOException e) {
                    // don't care
                    e.printStackTrace();
                }
            }
        }
        return dstUri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content Uri. If no row exists but the file does, it inserts a row holding only
     * the path and returns the Uri of the new row; otherwise it returns null. The cursor is closed
     * in finally on every path. The content Uri lets the receiving app read the image through the
     * grant flags instead of a raw file path.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Example: a matching row with _ID 42 yields EXTERNAL_CONTENT_URI with "/42"
                // appended.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) { cursor.close(); }
        }
    }

    private static String buildUniqueFilePath(String dstDir, String trimmedName, String fileExtension) {
        String name = trimmedName + fileExtension;
        File outFile = new File(dstDir, name);
        int count = 0;
        while (outFile.exists()) {
            count++;
            name = trimmedName + count + fileExtension;
            outFile = new File(dstDir, name);
        }
        return("file://" + dstDir + File.separator + name);
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. Each IOException is printed and
     * then rethrown to the caller, and the streams are closed in finally whether or not the copy
     * succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor aFile, File dstFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(aFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));
            int n;
            // read returns -1 at the end of the asset, and it may return fewer bytes than the
            // buffer holds on the last chunk, so only n bytes are written.
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
        } finally {
            try {
                if (inputStream != null) { inputStream.close(); }
                if (outputStream != null) { outputStream.close(); }
            } catch (IOException e) {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    /**
     * Maps an adapter position to an asset-relative path using the full-size photo_files array.
     * Example: the entry "lotus.jpg" becomes "Gallery57884/gallery_0/lotus.jpg". An empty entry is
     * returned unchanged, and callers treat it as no photo. Thumbnails come from a different array
     * indexed by the same position, so both arrays must list the photos in the same order.
     */
    private String getPhotoPath(int positionOfPhoto) {
        String photoPath = getResources().getStringArray(R.array.Gallery57884_photo_files)[positionOfPhoto];
        if( !"".equals(photoPath) ) {
            photoPath = "Gallery57884" + "/" + "gallery_" + 0 + "/" + photoPath;
        }
        return(photoPath);
    }

    // WallpaperManager functions
    private void setAsWallpaper(int positionOfPhoto) {
        // Sets the wallpaper directly only below API 9, and only when WallpaperSupport does not
        // ask for the chooser; every other case goes through the "Set as" chooser.
        // wallpaperPending is raised before setStream so the change broadcast finds it set, and it
        // is cleared on IOException so no false success toast appears. The stream is closed in
        // finally even when setStream throws.
        if( wallpaperEnabled ) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.shouldUseChooser()) {
                String photoPath = getPhotoPath(positionOfPhoto);
                if (!"".equals(photoPath)) {
                    try {
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                            myWallpaperManager.setStream(ims);
                        } finally {
                            ims.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // indicate to the user that it didn't work
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // use the Chooser to bring up the "Set as" question
                showSetAsChooser(positionOfPhoto);
            }
        }
    }

    /**
     * Copies the photo out, resolves a MediaStore Uri for the copy and offers an
     * ACTION_ATTACH_DATA chooser. The read and write grant flags let the chosen app open the
     * content Uri. If no app can handle the intent, it opens the WallpaperSupport fallback when
     * one exists, and otherwise sets the wallpaper directly, the same way setAsWallpaper does.
     */
    private void showSetAsChooser(int positionOfPhoto) {
        if( wallpaperEnabled ) {
            String photoPath = getPhotoPath(positionOfPhoto);
            Uri dstUri;
            if (!"".equals(photoPath)) {
                // wallpaperEnabled is always true inside this branch, so the copy is named
                // "wallpaper".
                Uri originalUri = copyPhotoToPictures(positionOfPhoto, wallpaperEnabled);
                dstUri = findOrInsertMediaUri(this, new File(originalUri.getPath()));
                if( dstUri != null ) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(dstUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK, so the picked app runs in its own
                    // task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException notFound) {
                        // Reached only when no installed app accepts ATTACH_DATA for an image.
                        if (WallpaperSupport.hasWallpaperFallback()) {
                            WallpaperSupport.openWallpaperFallback(this);
                        } else {
                            try {
                                if (!"".equals(photoPath)) {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream ims = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(ims);
                                        } finally {
                                            ims.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException writeError) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(int photoPosition) {
        // start photo activity at appropriate index
        try {
            Class contentActivity = Class.forName("com.elnorix.LotusFlowerHDWallpapersAG.Gallery57884_Content");
            Intent intent = new Intent(this, contentActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", photoPosition);
            ActivityLauncher.launch(this, intent);
        }  catch (ClassNotFoundException e) {
            // return quietly if the content activity is missing
        }
    }

    /** Get the title of the activity for Analytics tracking */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery57884_activity_title);
	}

	/** Get the type of the activity for Analytics tracking */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	/** Should we handle the custom window coloring? */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    @Override
    public String[] getParentClassNamesArray() {
        return(this.getResources().getStringArray(R.array.activity_000_classes));
    }

    /** Is this activity a detail view? */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/** Is a parent activity reachable? */
    @Override
    protected boolean isParentReachable() {
        // The string "material" is passed as it stands to the shared helper.
        return(navigationHelper.isParentReachable(this, "material"));
    }

	/** Is the toolbar enabled in this activity? */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/** Handle back key */
	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	/** A context menu item has been selected */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // get the photo position from the item id; the group id selects the action
		int itemId = item.getItemId();
        // Stays null unless the share branch builds a chooser, and only a non-null intent is
        // started.
        Intent shareIntent = null;
	    // The item id carries the adapter position. The holder reports RecyclerView.NO_POSITION
	    // when it is no longer bound, and such items are passed to the superclass.
	    if (itemId != RecyclerView.NO_POSITION) {
			// Group ids match those added in ThumbnailViewHolder.onCreateContextMenu: 1 sets a
			// wallpaper and 3 shares. Group 2 is consumed with no action, and any other group goes
			// to the superclass.
			switch (item.getGroupId()) {
			// Photo Wallpaper (set as wallpaper)
            case 1:
                if (wallpaperEnabled) {
                    // The position is parked and the request code fixed before branching, because
                    // both the dialog and the permission callback read them later.
                    this.permissionRequestCode = 2;
                    this.pendingItemId = itemId;
                    // When the permission is already granted the wallpaper is set at once. If a
                    // rationale is due, a dialog asks first and requests only on OK. Otherwise the
                    // permission is requested directly with the same code, 2.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(this.pendingItemId);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = getString(R.string.file_save_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel only closes the dialog, so no request is made and the
                                // parked position goes unused.
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery57884.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery57884.this.permissionRequestCode);
                                }
                            }
                        };
                        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
                // Returns true even when wallpapers are disabled, so the menu event is marked as
                // handled.
                return true;
            case 2:
                return true;
            // Photo Share (share)
			case 3:
				if (shareEnabled) {
				    shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(itemId);
                        if (!"".equals(photoPath)) {
                            // Shares the asset through the app's own content provider with the
                            // asset path appended, so nothing is copied to storage, unlike the
                            // wallpaper path.
                            Uri photoUri = Uri.parse("content://com.elnorix.LotusFlowerHDWallpapersAG.provider.FileAssetProvider/" + photoPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            // An empty photo path leaves no intent, so nothing is launched.
                            shareIntent = null;
                        }
                    }
				}
				if( shareIntent != null ) {
					startActivity(shareIntent);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/** Create the activity */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register the receiver for wallpaper change success messages
        final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every create; onDestroy removes it, and the two calls must stay paired.
        this.registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        // window color and toolbar
        if( themeColor == -1 ) {
            themeColor = ThemeResolver.getThemeColor(this);
            }
        this.setToolbarTitle(R.string.Gallery57884_activity_title);

        // look up the RecyclerView for the photo thumbnail grid
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            // compute the column sizes from the Display metrics
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Example on 1080x1920: min(360, 640) = 360, and 1080/360 = 3 exactly, so 3 columns of
            // 360. On 1000x1920: min(333, 640) = 333, 1000/333 = 3 but 3 < 3.003, so the count
            // rounds up to 4, and the width becomes 1000/4 = 250. Rounding up and then dividing
            // again makes the columns fill the width without going past it.
            this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = (display.getWidth() / this.columnWidth);
            if (this.columnCount < ((double) display.getWidth() / (double) this.columnWidth)) {
                this.columnCount++;
            }
            this.columnWidth = display.getWidth() / this.columnCount;

            // Adapter changes never resize the RecyclerView itself, so it can skip that layout
            // work.
            this.recyclerView.setHasFixedSize(true);
            // use a layout manager
            switch( this.layoutType ) {
                case 0: this.layoutManager = new LinearLayoutManager(this); break;
                // Any layoutType other than 1 falls back to a single-column list.
                case 1: this.layoutManager = new GridLayoutManager(this, this.columnCount); break;
                default: this.layoutManager = new LinearLayoutManager(this); break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);

            // Specify an adapter
            adapter = new ThumbnailAdapter(this, this.columnWidth, this);
            // Spacing is added only in grid mode.
            if( layoutType == 1 )
              this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            this.recyclerView.setAdapter(adapter);
        }

        // Look up an ad view from the activity layout and load ad content into it
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	/** Create the options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/** Delayed ad load */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        // Loads the ad again into the same container that onCreate used.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	/** Destroy the activity */
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Undoes the registration made in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

	/** An options menu item has been selected */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/** Pause the activity */
	@Override
	public void onPause() {
		super.onPause();
	}

    /** Handle permission request responses received on Android devices running API 23+ */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here. An empty grantResults array, which
        // the system delivers when the request is interrupted, or a denial leaves the action
        // undone.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(this.pendingItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/** Resume the activity */
	@Override
	public void onResume() {
		super.onResume();
	}

	/** Start the activity */
	@Override
	public void onStart() {
		super.onStart();
	}

	/** Stop the activity */
	@Override
	public void onStop() {
		super.onStop();
	}

	/** Set the Content view to the standard photo index */
	@Override
	protected void setContentView() {
		// onCreate looks up R.id.recycler and skips the grid when that view is missing, so this
		// layout must contain it for thumbnails to appear.
		this.setContentView(R.layout.photo_index_main);
	}

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. Only changes this
     * activity started produce the toast, and clearing the flag limits it to one toast per change.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // simple adapter for photo index thumbnail images
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
        // image file resource array
        int photoIndexResId = R.array.Gallery57884_photo_index_files;

        // Image loader, resources
        private ImageCache photoIndexLoader = null;
        Resources resources;
        /**
         * The thumbnail file list, read once; its length is the item count, and each position also
         * indexes the full-size array in getPhotoPath.
         */
        String[] photoFiles;

        private final LayoutInflater inflater;
        private int thumbSize;

        private PhotoClickListener clickListener;


        /**
         * A static nested class that still reads the outer static flags. The context menu listener
         * is attached only when wallpaper or share is enabled, so with both off a long press shows
         * no menu.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            /**
             * Forces each thumbnail to a square of photoSize pixels, which is the column width
             * computed in onCreate.
             */
            public ThumbnailViewHolder(View itemView, int photoSize, PhotoClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                if( wallpaperEnabled || shareEnabled ) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if( this.thumbnail != null )
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
            }

            @Override
            public final void onClick(View v) {
                if(clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION for a holder that is no
                    // longer bound, and that value is passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Add this photo position for context menu drilldown
                final int position = getAdapterPosition();

                // The position becomes each item's id. A stale NO_POSITION id is sent to the
                // superclass by onContextItemSelected.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // context menu items; the group id selects the action
                if( wallpaperEnabled ) {
                    // Group ids 1 and 3 are the values onContextItemSelected switches on.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if( shareEnabled ) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Reads the thumbnail file names once; later changes to the resources are not picked up by
         * this adapter.
         */
        public ThumbnailAdapter(Context context, int photoSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);

            this.photoIndexLoader = ImageCache.getInstance(context);

            // simple, persistent reference to image file name resources array
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoIndexResId);

            this.thumbSize = photoSize;

            this.clickListener = clickListener;
        }

        @Override
        public final void onBindViewHolder(ThumbnailViewHolder viewHolder, int position) {
            if( viewHolder != null && viewHolder.thumbnail != null ) {
                // Built with the same folder prefix as getPhotoPath, but from the thumbnail array.
                final String imagePath = "Gallery57884" + "/" + "gallery_" + 0 + "/" + this.photoFiles[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(viewHolder.thumbnail, imagePath);
                // The tag records which path this view is waiting for. It is cleared when a cached
                // drawable is applied at once, because nothing is pending then.
                viewHolder.thumbnail.setTag(imagePath);

                // use the cached image if there is one; otherwise the task loads it
                final BitmapDrawable backgroundImage = this.photoIndexLoader.loadDrawable(imagePath, task);
                if (backgroundImage != null) {
                    viewHolder.thumbnail.setImageDrawable(backgroundImage);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View thumbnailView = inflater.inflate(R.layout.index_grid_entry, parent, false);

            // Return a new holder instance
            return new ThumbnailViewHolder(thumbnailView, thumbSize, clickListener);
        }
    }
}
