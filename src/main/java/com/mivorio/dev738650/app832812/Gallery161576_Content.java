/*
 * Shows the photos listed in a resource array as swipeable pages of bundled assets, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. The array of file names
 * sets the pager's page count, builds each page's fragment, and gives the asset path that the
 * share, export and wallpaper code read. The captionsVisible flag is shared by the pager
 * callbacks, the adapter's new fragments and the options menu, and it is kept across recreation
 * through the saved bundle. Setting a wallpaper first checks the storage permission, continues in
 * onRequestPermissionsResult if the user is asked, then either streams the asset to
 * WallpaperManager or exports it and hands a media store URI to a system chooser. A broadcast
 * receiver turns a pending direct set into a success toast.
 */
package com.mivorio.dev738650.app832812;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery161576_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    // Index of the photo to show first, passed by the caller
    public static final String EXTRA_INDEX = "index_position";

    /**
     * Every context menu item is added with item id 0, so onContextItemSelected tells the actions
     * apart by these group ids alone.
     */
    private static final int SET_AS_WALLPAPER_GROUP_ID = 1;
    private static final int CHANGE_CAPTION_STATE_GROUP_ID = 2;
    private static final int SHARE_GROUP_ID = 3;
    /**
     * Bundle key for captionsVisible: onSaveInstanceState writes it, and both onCreate and
     * onRestoreInstanceState read it back with a default of true.
     */
    public static final String KEY_CAPTION_STATE = "CaptionState";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, where only this code
     * leads on to setting the wallpaper.
     */
    private static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION = 2;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;


    // CAPTION TOGGLE


    // Controls whether toggling captions off and on is allowed
    private boolean captionsEnabled = true;

    /**
     * Starts visible unless captions are disabled. onCreate overwrites it from the saved bundle or
     * from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;


    // SET AS WALLPAPER


    private boolean restoreIndexOnStart = true;

    /**
     * Copied from the constant each time checkPermissionAndSetWallpaper runs, and read later by
     * the rationale dialog's listener when the user taps OK.
     */
    private int storagePermissionRequestCode;


    int selectedPosition = -1;


    // Controls whether Set As Wallpaper button shows
    private boolean wallpaperEnabled = !AppChecker.isWallpaperDisabled();


    // SHARE


    // Controls whether share button shows in action bar
    private boolean shareEnabled = true;


    // Receiver used to check that wallpapers have been changed so messages can be
    // displayed to the user
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    // Flag indicates if wallpaper set is pending or not
    private boolean wallpaperSetPending = false;


    // MISC SETTINGS


    private static BannerAdSettings bannerAdSettings = new BannerAdSettings();


    // THUMBNAIL CACHE


    private ThumbnailCache thumbnailCache = null;

    /**
     * The receiver registered here is unregistered in onDestroy. That pairing holds only while
     * every onCreate is matched by one onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initContent();

        // Restore any activity state
        if (savedInstanceState != null) {
            // After recreation the saved caption state wins. If the key is missing, captions
            // default to visible.
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        }
        else {
            // On a fresh start captions follow captionsEnabled, which also decides whether the
            // toggle menu item survives.
            captionsVisible = captionsEnabled;
        }

        // Get the thumbnail cache
        thumbnailCache = ThumbnailCache.getInstance(this);

        // Create and register wallpaper change receiver
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set, so the WALLPAPER_CHANGED broadcast that
        // follows a direct set reaches the receiver and clears wallpaperSetPending.
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Add a 16dp margin between pages
        float gapPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // The dp value is converted with the screen density. For example, 16dp at density 2.0
        // gives 32.0f, which is cast to a 32 px gap.
        pager.setPageMargin((int)gapPixels);
        pager.setAdapter(pagerAdapter);
        // Scroll and selection callbacks come back to this activity so it can push the caption
        // state onto the visible fragments.
        pager.setOnPageChangeListener(this);

        if (restoreIndexOnStart) {
            // Jump to the photo index passed by the caller, if any
            Bundle extras = getIntent().getExtras();
            int selectedIndex = -1;
            if (extras != null) {
                selectedIndex = extras.getInt(EXTRA_INDEX, -1);
            }
            // -1 means the caller passed no index. Passing false jumps straight to the page with
            // no scroll animation.
            if (selectedIndex != -1) {
                pager.setCurrentItem(selectedIndex, false);
            }
        }


        // CONTENT AD


        AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onStart and reads the same key again. The default matches the one in
            // onCreate.
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Added after super.onSaveInstanceState, so the caption flag sits in the same bundle
            // that onCreate and onRestoreInstanceState receive.
            savedInstanceState.putBoolean(KEY_CAPTION_STATE, captionsVisible);
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    // Called while the pager scrolls: keep the current and the next page in sync
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll two pages can be on screen, position and position+1. On the last page
        // position+1 equals the count and fails the range check in updatePhotoFragment, so nothing
        // happens for it.
        updatePhotoFragment(position, captionsVisible, false);
        updatePhotoFragment(position+1, captionsVisible, false);
    }

    @Override
    protected final boolean isToolbarEnabled() {
        return true;
    }

    // Called when a page becomes selected
    @Override
    public final void onPageSelected(int position) {
        // Update newly selected page
        pager.activeView = null;
        // The newly selected page gets the current caption state, with no cancelled animation.
        updatePhotoFragment(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Indexes outside 0..count-1 are ignored. instantiateItem hands back the adapter's existing
     * fragment for that position or builds one through getItem, and the adapter override also
     * records it in fragmentRefs.
     */
    private void updatePhotoFragment(int index, boolean setCaptionVisible,
            boolean cancelAnimation) {

        if (index >= 0 && index < pagerAdapter.getCount()) {
            // Try to get view at given index instantiated (will exist if in ViewPager cache)
            PhotoViewerFragment photoFrag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if (photoFrag != null) {
                photoFrag.setCaptionVisibility(setCaptionVisible, cancelAnimation);
            }
        }
    }

    @Override
    protected final String getSectionName() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery161576_activity_title);
    }

    @Override
    protected final int getThemeStyle(){
        // Use the pinned variant of unpinned detail themes
        int theme = super.getThemeStyle();
        // Only the two unpinned detail themes are swapped for their pinned versions. Any other
        // theme from the superclass passes through unchanged.
        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }

        return theme;
    }

    @Override
    protected final boolean isBannerAdEnabled() {
        return bannerAdSettings.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final void loadAdBanner() {
        super.loadAdBanner();
        // Loads the content ad again after the banner, using the same call and layout as onCreate.
        AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // A menu item is added only for each feature that is enabled. When both are disabled, only
        // the header title remains.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(SET_AS_WALLPAPER_GROUP_ID, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(SHARE_GROUP_ID, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Returns the asset path for a page, or "" when the index is out of range or its array entry
     * is empty. Callers treat "" as "no photo". For example, an entry "a.jpg" becomes the gallery
     * folder path followed by "/a.jpg".
     */
    private String getPhotoPath(int index) {
        String res = "";
        String[] filenames = getResources().getStringArray(R.array.Gallery161576_photo_files);
        if (index >= 0 && index < filenames.length && !"".equals(filenames[index])) {
            res = "Gallery161576/gallery_832812_738650_161576/" + filenames[index];
        }
        return res;
    }

    /**
     * Returns null when sharing is disabled or the index has no path. Otherwise it returns a
     * chooser wrapping an ACTION_SEND intent that carries the photo as an image/jpeg stream.
     */
    private Intent createShareIntent(int index) {

        Intent res = null;
        if (shareEnabled) {
            if (shareEnabled) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");

                String path = getPhotoPath(index);
                if (path != "") {
                    // The stream is a content URI for the app's FileAssetProvider with the asset
                    // path appended, so the receiving app reads the image through that provider
                    // rather than from a file.
                    Uri attachmentUri = Uri.parse("content://com.mivorio.dev" +
                            "738650.app832812.provider.FileAssetProvider/" + path);
                    share.putExtra(Intent.EXTRA_STREAM, attachmentUri);

                    res = share;
                }
            }
            if (res != null) {
                res = Intent.createChooser(res, getString(R.string.share_using));
            }
        }
        return res;
    }

    /**
     * If storage permission is already granted, the current page is set at once. Otherwise the
     * flow moves to a permission request, and onRequestPermissionsResult later uses whichever page
     * is current when the user answers.
     */
    private void checkPermissionAndSetWallpaper() {

        storagePermissionRequestCode = REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION;
        // Check if file storage permission is currently granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted
            setPhotoAsWallpaper(pager.getCurrentItem());
        }
        else {
            // No permission granted, so ask user for permission. Processing continues in
            // onRequestPermissionsResult() when permission is granted or denied
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A rationale dialog is shown before asking. OK starts the system permission
                // prompt, and Cancel ends the flow without setting anything.
                String dlgMsg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request permission to write the exported file.
                                // This will prompt user to allow or deny and the algorithm will
                                // continue after this in onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(Gallery161576_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // No action needed
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(dlgMsg);
                AlertDialog alertDialog = builder.setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create();
                alertDialog.show();
            }
            else {
                // Request permission without the rationale dialog
                // and continue to onRequestPermissionsResult() for result
                ActivityCompat.requestPermissions(Gallery161576_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequestCode);
            }
        }
    }

    private Uri exportPhotoFile(int index, boolean isWallpaper) {
        Uri res = null;
        String path = getPhotoPath(index);
        if (path != "") {
            res = Uri.parse(path);
            File file = null;
            if (res != null) {
                String fn = res.getLastPathSegment();
                // The extension is everything from the last dot, so "a.jpg" gives ".jpg".
                String ext = fn.substring(fn.lastIndexOf("."));
                if (isWallpaper) {
                    String prefix = "wallpaper";
                    if (fn != null && !"".equals(fn)) {
                        ext = fn.substring(fn.lastIndexOf("."));
                        // Wallpaper exports are renamed to "wallpaper" while keeping the asset's
                        // extension. uniqueFileUrl then turns that into wallpaper.jpg,
                        // wallpaper1.jpg and so on.
                        fn = prefix;
                    }
                    else {
                        fn = prefix;
                        ext = ".jpg";
                    }
                }
                else {
                    String prefix = "image";
                    if (fn == null || "".equals(fn)) {
                        fn = prefix;
                        ext = ".jpg";
                    }
                }

                File dir = null;
                // From API 8 on, the standard public Pictures directory is used. Older builds put
                // the same path together from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Ballet Wallpaper");
                }
                else {
                    dir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator +
                            "Ballet Wallpaper");
                }
                if (!dir.exists()) {
                    // Creates the export folder, including any missing parents, the first time it
                    // is needed.
                    dir.mkdirs();
                }
                String fileUrl = dir.getAbsolutePath();
                if (fileUrl != null) {
                    fileUrl = uniqueFileUrl(fileUrl, fn, ext);
                }

                res = null;
                file = null;
                if (fileUrl != null){
                    res = Uri.parse(fileUrl);
                    if (res != null) {
                        file = new File(res.getPath());
                    }
                }

                if (file != null){

                    // Try to copy the asset to external storage
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. Otherwise it throws an IOException, which is handled by the
                        // catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAssetToFile(afd, file);

                        // Send media scanner intent to scan the new file
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, res);
                        // Asks the media scanner to index the new file, so that
                        // setPhotoAsWallpaper can find its row in MediaStore.
                        sendBroadcast(scanFileIntent);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // Removes whatever part of the file was written before the failure.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return res;
    }

    /**
     * Does nothing unless wallpaper is enabled and the index has an asset path. Below API 9,
     * unless WallpaperHelper forces the chooser, the asset is streamed straight into
     * WallpaperManager. Otherwise it is exported and offered through an ACTION_ATTACH_DATA
     * chooser.
     */
    private void setPhotoAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if ((android.os.Build.VERSION.SDK_INT < 9) && !WallpaperHelper.isChooserForced()) {
                // Set wallpaper directly and skip over system UI
                if (wallpaperEnabled) {
                    String path = getPhotoPath(index);
                    if (path != "") {
                        try {
                            // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                            // shows the success toast. It is cleared again if opening or setting
                            // the stream fails.
                            wallpaperSetPending = true;
                            InputStream imageStream = getResources().getAssets().open(path);
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(imageStream);
                            imageStream.close();
                        } catch (IOException e) {
                            wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else {
                // Use system UI to set wallpaper
                if (wallpaperEnabled) {
                    String path = getPhotoPath(index);
                    if (path != "") {
                        File file = null;
                        // Each call writes a new copy, so repeated use leaves wallpaper.jpg,
                        // wallpaper1.jpg and so on in the folder.
                        Uri assetUri = exportPhotoFile(index, wallpaperEnabled);
                        file = new File(assetUri.getPath());
                        Uri mediaStoreUri = null;

                        // Look up the exported file in the media store
                        String filePath = file.getAbsolutePath();

                        // Looks up the exported file's MediaStore row by its absolute path in the
                        // DATA column, asking only for the _ID.
                        String selectionClause = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = new String[] { filePath };
                        String[] projection = new String[]{
                            MediaStore.Images.Media._ID
                        };

                        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, selectionClause, selectionArgs, null);
                        // The scan broadcast sent during export is asynchronous, so the row may
                        // not exist yet. In that case a row holding only the DATA path is inserted
                        // for the file.
                        if (cur != null && cur.moveToFirst()) {
                            // If a matching file was found in the media store database
                            int idColIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
                            int id = cur.getInt(idColIndex);
                            Uri imagesTableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            // Builds the item URI as the images table URI followed by the row id,
                            // for example ".../images/media/42".
                            mediaStoreUri = Uri.withAppendedPath(imagesTableUri, String.valueOf(id));
                        }
                        else if (file.exists()) {
                            // Otherwise if no uri was found in the media store, insert one for our file into the media store
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            mediaStoreUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cur != null) {
                            cur.close();
                        }

                        // If no MediaStore URI could be found or inserted, the action ends
                        // silently.
                        if (mediaStoreUri != null) {
                            // Call ATTACH_DATA intent letting user choose how to set wallpaper
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                            setAsIntent.setDataAndType(mediaStoreUri, "image/*");

                            // Add extra data to intent specifying mime type too
                            setAsIntent.putExtra("mimeType", "image/*");

                            // Lets the app chosen from the chooser read the image through the
                            // MediaStore URI.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            // Give chooser a title
                            Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                            // Starts the chooser as a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                // Invoke SetAs intent
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException e){

                                // No activity handles the chooser, fall back to the helper or
                                // set the wallpaper directly
                                if (WallpaperHelper.hasFallback()) {
                                    // When no activity can take the chooser, the flow uses the
                                    // WallpaperHelper fallback if there is one. Otherwise it
                                    // streams the asset directly, as the pre-API-9 branch does.
                                    WallpaperHelper.runFallback(this);
                                }
                                else {
                                    try {
                                        if (wallpaperEnabled) {
                                            String path2 = getPhotoPath(index);
                                            if (path2 != "") {
                                                try {
                                                    wallpaperSetPending = true;
                                                    InputStream imageStream = getResources().getAssets().open(path2);
                                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                                    manager.setStream(imageStream);
                                                    imageStream.close();
                                                } catch (IOException e2) {
                                                    wallpaperSetPending = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                    catch (NullPointerException e2){
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    // Constructs a unique file URL within directory e.g.
    // Some_Name.jpg, Some_Name1.jpg, Some_Name2.jpg
    static private String uniqueFileUrl(String targetDir, String fnhint, String fnext) {
        String res = "file://";
        int count = 0;
        String fn = fnhint + fnext;
        File file = new File(targetDir, fn);
        while (file.exists()){
            count++;
            fn = fnhint + count + fnext;
            file = new File(targetDir, fn);
        }
        res += targetDir + File.separator + fn;

        return res;
    }

    /**
     * Copies the whole asset into the file in 8 KB chunks. Any IOException is logged and rethrown,
     * so the caller's catch deletes the file and shows the failure toast.
     */
    static private void copyAssetToFile(AssetFileDescriptor afd, File file) throws
            IOException {

        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {
            byte[] buf = new byte[8192];
            inStream = new BufferedInputStream(afd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(
                    file));
            int bytesRead = 0;
            while ((bytesRead = inStream.read(buf)) != -1) {
                // Only bytesRead bytes are written, so the final short chunk is copied exactly.
                // read returns -1 at the end of the stream.
                outStream.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }

                if (outStream != null) {
                    // Closing the buffered output stream flushes any bytes still in its buffer,
                    // and a failure here is also rethrown.
                    outStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Stop listening for wallpaper changes
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /**
     * The action always applies to the pager's current page, whichever view opened the menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Perform the requested action on the current photo
        int index = pager.getCurrentItem();
        if (index != -1) {
            Intent shareIntent = null;
            switch (item.getGroupId()) {
                case SET_AS_WALLPAPER_GROUP_ID: {
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    // The event is consumed even when wallpaper is disabled, so it never reaches
                    // the superclass.
                    return true;
                }
                case CHANGE_CAPTION_STATE_GROUP_ID: {
                    return true;
                }
                case SHARE_GROUP_ID: {
                    // Share the photo
                    if (shareEnabled) {
                        shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Only this activity's storage request code goes on to the wallpaper step. Any other
            // code goes to the superclass.
            case REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, continue with set wallpaper procedure
                    setPhotoAsWallpaper(pager.getCurrentItem());
                }
            }
            break;
                default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The XML menu is inflated first, then items for disabled features are removed from it.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove menu items for disabled features
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with the id R.id.share, so onOptionsItemSelected
            // handles it like an inflated item, and it is always shown in the action bar.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Perform the requested action on the current photo

        Intent shareIntent = null;
        switch (item.getItemId()) {
            case R.id.captions: {
                // Flips the shared flag. The adapter reads it in getItem, so pages created later
                // start in the new state.
                captionsVisible = !captionsVisible;

                // The current page is updated with its animation cancelled, and every other live
                // page is updated without cancelling.
                int index = pager.getCurrentItem();

                // Update visibility of all the caption views
                updatePhotoFragment(index, captionsVisible, true);
                // Walks every position, but only fragments still weakly held in fragmentRefs are
                // updated. Cleared or collected references return null and are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    // Only update fragments that are still referenced by the adapter
                    Fragment fragment = null;
                    WeakReference<Fragment> weakFrag = pagerAdapter.fragmentRefs.get(i);
                    if (weakFrag != null) {
                        fragment = weakFrag.get();
                    }
                    PhotoViewerFragment photoFrag = (PhotoViewerFragment)fragment;

                    // Exclude fragment that is updated above
                    if (i != index) {
                        if (photoFrag != null) {
                            photoFrag.setCaptionVisibility(captionsVisible, false);
                        }
                    }

                }


                return true;
            }
            case R.id.set_as_wallpaper: {
                checkPermissionAndSetWallpaper();
                return true;
            }
            case R.id.share: {
                // Share the photo
                shareIntent = createShareIntent(pager.getCurrentItem());
                // Uses the same chooser that createShareIntent builds for the context menu, for
                // the current page.
                startActivity(shareIntent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the success toast only while a direct set is pending. The chooser path never sets the
     * flag, so a wallpaper change made through it shows no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }

    }

    /**
     * FragmentStatePagerAdapter frees the fragments of pages far from the current one.
     * fragmentRefs keeps weak references by position, so the activity can reach the live fragments
     * without keeping them alive.
     */
    public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        // Weak references to the fragments of the view pager, keyed by position index
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {

            Fragment result = null;

            Resources resources = getResources();
            if (resources != null) {
                // The titles and captions arrays are indexed by the same position as filenames,
                // whose length sets getCount, so all three must have at least that many entries.
                String[] filenames = resources.getStringArray(R.array.Gallery161576_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery161576_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery161576_photo_captions);

                if (filenames != null && titles != null && captions != null) {
                    String path = "Gallery161576/gallery_832812_738650_161576/" + filenames[position];
                    // Each new fragment gets the current captionsVisible, so pages built after a
                    // toggle match pages already on screen.
                    result = PhotoViewerFragment.newInstance(path,
                            titles[position], captions[position], captionsVisible,
                            thumbnailCache);
                }
            }

            return result;
        }

        @Override
        public final int getCount() {
            // The page count is the length of the filenames array, read again from resources on
            // every call.
            return getResources().getStringArray(R.array.Gallery161576_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position, or creates one
            // through getItem.
            Object fragAt = super.instantiateItem(container, position);
            if (fragAt != null) {
                PhotoViewerFragment photoFrag = (PhotoViewerFragment)fragAt;
                // Replace any reference held for this position
                WeakReference<Fragment> weakFrag = fragmentRefs.get(position);
                if (weakFrag != null) {
                    // The old reference is cleared before a new one replaces it in the map.
                    weakFrag.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFrag));
            }

            return fragAt;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clear the reference held for the fragment at this position
            WeakReference<Fragment> weakFrag = fragmentRefs.get(position);
            if (weakFrag != null) {
                // The map entry stays, but its get() now returns null, so the caption loop in
                // onOptionsItemSelected skips this position.
                weakFrag.clear();
            }
        }
    }

}
