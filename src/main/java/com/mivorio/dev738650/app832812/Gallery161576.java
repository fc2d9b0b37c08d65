/*
 * Shows the gallery's photos, read from the app's assets, as a grid of thumbnails. A tap opens a
 * detail activity, and a long press gives a context menu to set the photo as wallpaper or share
 * it. onCreate sizes the cells from the display, picks a layout manager and attaches PhotoAdapter.
 * Its PhotoViewHolder sends taps to onItemClick and builds the menu whose group ids
 * onContextItemSelected switches on. Setting a wallpaper first gets write-storage permission,
 * keeping the position in pendingIndex until onRequestPermissionsResult. The wallpaperPending flag
 * is shared with the inner WallpaperReceiver, registered in onCreate and unregistered in
 * onDestroy, and decides whether a wallpaper-changed broadcast shows a success toast.
 */
package com.mivorio.dev738650.app832812;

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

/**
 * The activity is also the ItemClickListener handed to PhotoAdapter, so taps on grid cells come
 * back to onItemClick here.
 */
public class Gallery161576 extends com.mivorio.dev738650.app832812.MivorioActivity
    implements com.mivorio.dev738650.app832812.ItemClickListener
{

    /**
     * layoutType 1 makes onCreate use a grid, and themeId -1 makes onCreate look up the theme. The
     * receiver exists from construction so onCreate can register it.
     */
    public Gallery161576()
    {
        thumbnailSize = 0;
        layoutType = 1;
        themeId = -1;
        lastIndex = -1;
        wallpaperPending = false;
        receiver = new WallpaperReceiver();
    }

    // Copies the photo asset to the public pictures folder and returns its file URI.
    private Uri exportPhotoToStorage(int index, boolean isWallpaper)
    {
        // An empty entry in the file-name array gives an empty path, and then nothing is exported
        // and null is returned.
        String path = getPhotoPath(index);
        File file = null;
        if(path != "")
        {
            Uri uri = Uri.parse(path);
            if(uri != null)
            {
                // The last path segment is the asset's file name, and its extension is kept so the
                // exported copy has the same image type.
                String fileName = uri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // A wallpaper export is renamed to "wallpaper" with the original extension, and
                // buildUniqueFilePath adds a counter if that name is taken. Other exports keep
                // their own name unless it is empty.
                if(isWallpaper)
                {
                    if(fileName != null && !"".equals(fileName))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else
                if(fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    extension = ".jpg";
                }
                File dir;
                // getExternalStoragePublicDirectory exists from API 8. Older releases get the same
                // Pictures subfolder by joining the storage root and folder names by hand.
                if(android.os.Build.VERSION.SDK_INT >= 8)
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ballet Wallpaper");
                else
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ballet Wallpaper");
                // Creates the folder and any missing parents so the copy below has a place to
                // write.
                if(!dir.exists())
                    dir.mkdirs();
                String fileUrl = dir.getAbsolutePath();
                if(fileUrl != null)
                    fileUrl = buildUniqueFilePath(fileUrl, fileName, extension);
                Uri fileUri = null;
                if(fileUrl != null)
                {
                    fileUri = Uri.parse(fileUrl);
                    if(fileUri != null)
                        file = new File(fileUri.getPath());
                }
                if(file != null)
                {
                    try
                    {
                        // If the asset cannot be opened or copied, the partly written file is
                        // deleted and the failure toast is shown.
                        copyAsset(getResources().getAssets().openFd(path), file);
                        // The scanner broadcast asks the system to index the new file, so that it
                        // shows in galleries and in the MediaStore query made by setAsWallpaper.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    }
                    catch(IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The URI is returned whether or not the copy in the try block succeeded.
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter to the file name until no file of that name exists.
    private static String buildUniqueFilePath(String dir, String name, String extension)
    {
        // The counter starts after the plain name has been tried. If wallpaper.jpg exists, count
        // becomes 1 and wallpaper1.jpg is tested, then wallpaper2.jpg, and so on, so no name ever
        // ends in 0.
        String fileName = name + extension;
        int count = 0;
        for(; (new File(dir, fileName)).exists(); fileName = name + count + extension)
            count++;

        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Copies the asset's bytes into the file. An IOException is printed and then rethrown, so the
     * caller can clean up.
     */
    private static void copyAsset(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        java.io.InputStream inputstream = null;
        java.io.OutputStream outputstream = null;
        try
        {
            byte[] buffer = new byte[8192];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead;
            // read returns -1 at the end of the stream. Only bytesRead bytes are written each
            // time, so a short last chunk adds no stale buffer bytes.
            while((bytesRead = inputstream.read(buffer)) != -1)
                outputstream.write(buffer, 0, bytesRead);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
            // Closing the buffered output stream flushes the bytes still held in its buffer into
            // the file.
            try
            {
                if(inputstream != null)
                    inputstream.close();
                if(outputstream != null)
                    outputstream.close();
            }
            catch(IOException ioexception2)
            {
                ioexception2.printStackTrace();
                throw ioexception2;
            }
        }
    }

    /**
     * The position is used directly as an index into the photo_files array, which is a separate
     * resource from the index array the adapter lists. An index beyond its end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index)
    {
        String[] fileNames = getResources().getStringArray(R.array.Gallery161576_photo_files);
        // An empty entry maps to an empty path, and callers test for that before opening anything.
        if(!"".equals(fileNames[index]))
            return "Gallery161576/gallery_832812_738650_161576/" + fileNames[index];
        else
            return "";
    }

    /**
     * Does nothing unless wallpaperEnabled is set. The first branch streams the asset straight to
     * WallpaperManager. The second exports a copy, finds or creates its MediaStore row and offers
     * a "set as" chooser.
     */
    private void setAsWallpaper(int index)
    {
        if(wallpaperEnabled)
        {
            // Before SDK 9, unless WallpaperHelper forces the chooser, the asset stream is written
            // straight to WallpaperManager without exporting a file.
            if(android.os.Build.VERSION.SDK_INT < 9 && !WallpaperHelper.isChooserForced())
            {
                String path = getPhotoPath(index);
                if(path != "")
                {
                    try
                    {
                        // The flag is raised before setStream so that the WALLPAPER_CHANGED
                        // broadcast caused by the change finds it set and shows the success toast.
                        // It is lowered again if the asset cannot be read.
                        wallpaperPending = true;
                        InputStream inputstream = getResources().getAssets().open(path);
                        WallpaperManager wallpapermanager = WallpaperManager.getInstance(this);
                        wallpapermanager.setStream(inputstream);
                        inputstream.close();
                    }
                    catch(IOException ioexception)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if(wallpaperEnabled)
            {
                String path = getPhotoPath(index);
                if(path != "")
                {
                    // wallpaperEnabled is true on this path, so the export is named as a wallpaper
                    // file.
                    Uri fileUri = exportPhotoToStorage(index, wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Looks up the exported file by its _data path to get a content URI, because
                    // the "set as" intent below is given a MediaStore URI rather than a file path.
                    Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_id"
                    }, "_data=? ", new String[] {
                        filePath
                    }, null);
                    // It stays null when the file has no row and no longer exists, and then no
                    // chooser is shown.
                    Uri mediaStoreUri = null;
                    if(cursor != null && cursor.moveToFirst())
                        mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    else
                    if(file.exists())
                    {
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("_data", filePath);
                        mediaStoreUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
                    }
                    if(cursor != null)
                        cursor.close();
                    if(mediaStoreUri != null)
                    {
                        // ATTACH_DATA is the "set as" action. The mimeType extra repeats the type
                        // for receivers that read it from the extras.
                        Intent setAsIntent = new Intent("android.intent.action.ATTACH_DATA");
                        setAsIntent.setDataAndType(mediaStoreUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // The read and write grants let the chosen app open the content URI.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        // FLAG_ACTIVITY_NEW_TASK starts the chooser in a task of its own.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            startActivity(chooser);
                            return;
                        }
                        catch(ActivityNotFoundException activitynotfoundexception)
                        {
                            // WallpaperHelper's fallback, when it has one, takes over instead of
                            // setting the wallpaper in place.
                            if(WallpaperHelper.hasFallback())
                            {
                                WallpaperHelper.runFallback(this);
                                return;
                            }
                            // No activity can handle the chooser: set the wallpaper directly.
                            try
                            {
                                if(path != "")
                                {
                                    try
                                    {
                                        // Same direct path as for old releases. wallpaperPending
                                        // lets the receiver confirm the change.
                                        wallpaperPending = true;
                                        InputStream inputstream = getResources().getAssets().open(path);
                                        WallpaperManager wallpapermanager = WallpaperManager.getInstance(this);
                                        wallpapermanager.setStream(inputstream);
                                        inputstream.close();
                                    }
                                    catch(IOException ioexception1)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch(NullPointerException nullpointerexception)
                            {
                            }
                            // A NullPointerException in the direct path is caught and ignored, and
                            // the method returns without a toast.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The detail activity is loaded by name. If that class is absent, the tap is ignored. The
     * tapped position goes in the "index_position" extra.
     */
    @Override
    public final void onItemClick(int position)
    {
        try
        {
            Class viewerClass = Class.forName("com.mivorio.dev738650.app832812.Gallery161576_Content");
            Intent intent = new Intent(this, viewerClass);
            // With FLAG_ACTIVITY_CLEAR_TOP an existing instance of the detail activity
            // is brought forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
            return;
        }
        catch(ClassNotFoundException e)
        {
            return;
        }
    }

    @Override
    protected final boolean isMainActivity()
    {
        return false;
    }

    /**
     * Returns the class names listed in the activity_000_classes resource array.
     */
    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getSectionName()
    {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery161576_activity_title);
    }

    @Override
    protected final boolean isBannerAdEnabled()
    {
        // Asks the shared banner settings about this activity, keyed with "none".
        return bannerAdSettings.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAdBanner()
    {
        super.loadAdBanner();
        // Besides the superclass banner, loads an ad into this layout's contentAdLayout slot at
        // the CONTENT position.
        AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int position = menuitem.getItemId();
        // The item id carries the adapter position, which getAdapterPosition gives as NO_POSITION for an
        // unbound holder, so such an item is left to the superclass.
        if(position == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(menuitem);
        // Group ids match those added in PhotoViewHolder.onCreateContextMenu: 1 is wallpaper and 3
        // is share. Group 2 is consumed without action.
        switch(menuitem.getGroupId())
        {
        default:
            return super.onContextItemSelected(menuitem);

        case 2: // '\002'
            return true;

        case 1: // '\001'
            if(wallpaperEnabled)
            {
                // The code is kept in a field so that the rationale dialog's listener requests
                // with the same code that onRequestPermissionsResult matches.
                permissionRequestCode = 2;
                // The position is saved because the permission result arrives later in a separate
                // callback, which reads pendingIndex.
                pendingIndex = position;
                // If access is already held, the request is skipped and
                // the wallpaper is set at once.
                if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                    if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                    {
                        String message = getString(R.string.file_save_permission_request);
                        android.content.DialogInterface.OnClickListener onclicklistener = new android.content.DialogInterface.OnClickListener() {

                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // Only the positive button goes on to
                                // request the permission.
                                if(which == DialogInterface.BUTTON_POSITIVE)
                                    android.support.v4.app.ActivityCompat.requestPermissions(Gallery161576.this, new String[] {
                                        "android.permission.WRITE_EXTERNAL_STORAGE"
                                    }, permissionRequestCode);
                            }

                        };
                        // Both buttons share one listener. Cancel simply closes the dialog, so the
                        // wallpaper is not set.
                        AlertDialog.Builder builder = (new AlertDialog.Builder(this)).setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).create().show();
                        return true;
                    } else
                    {
                        // With no rationale to show, the system prompt appears at once. Any grant
                        // is handled in onRequestPermissionsResult under code 2.
                        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] {
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        }, 2);
                        return true;
                    }
                // Reached only when the permission is already held.
                setAsWallpaper(pendingIndex);
            }
            return true;

        case 3: // '\003'
            // Share requests are consumed without effect when sharing is off.
            if(!shareEnabled)
                return true;
            Intent chooser = null;
            Intent share = new Intent("android.intent.action.SEND");
            // The type is always image/jpeg, whatever the asset's extension.
            share.setType("image/jpeg");
            String path = getPhotoPath(position);
            if(path != "")
            {
                // The stream is a content URI made from the FileAssetProvider authority plus the
                // asset path. The receiving app reads the photo through that provider, and no file
                // is exported.
                share.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev738650.app832812.provider.FileAssetProvider/" + path));
                chooser = Intent.createChooser(share, getString(R.string.share_using));
            }
            if(chooser != null)
            {
                startActivity(chooser);
                return true;
            } else
            {
                return true;
            }
        }
    }

    /**
     * The receiver is registered before anything else, and onDestroy unregisters it.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        IntentFilter intentfilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(receiver, intentfilter);
        // -1 means no theme id was set yet, so ThemeUtils supplies one.
        if(themeId == -1)
            themeId = ThemeUtils.getThemeId(this);
        initContent();
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if(recyclerView != null)
        {
            // "window" is the WINDOW_SERVICE name, used to read the display size.
            Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
            // The starting cell is a third of the shorter side, and a column is added when the
            // width does not divide evenly. For 1000x1800, min(333, 600) = 333 and 1000/333 = 3
            // columns. Since 3 < 3.003 there are 4 columns of 1000/4 = 250. For 1080x1920 it gives
            // 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            if(spanCount < (double)display.getWidth() / thumbnailSize)
            {
                spanCount++;
                thumbnailSize = display.getWidth() / spanCount;
            } else
            {
                thumbnailSize = display.getWidth() / spanCount;
            }
            // With fixed size, adapter changes do not make RecyclerView measure itself again.
            recyclerView.setHasFixedSize(true);
            android.support.v7.widget.RecyclerView.LayoutManager layoutmanager = null;
            // layoutType 1 gives a grid with spanCount columns. 0 and any other value give a
            // vertical list.
            switch(layoutType)
            {
            default:
                layoutmanager = new LinearLayoutManager(this);
                break;

            case 1: // '\001'
                layoutmanager = new GridLayoutManager(this, spanCount);
                break;

            case 0: // '\0'
                layoutmanager = new LinearLayoutManager(this);
                break;
            }
            layoutManager = layoutmanager;
            recyclerView.setLayoutManager(layoutManager);
            PhotoAdapter photoadapter = new PhotoAdapter(this, thumbnailSize, this);
            adapter = photoadapter;
            // Spacing between cells is added only in grid mode.
            if(layoutType == 1)
            {
                SpacingDecoration spacingdecoration = new SpacingDecoration(this, 4F);
                recyclerView.addItemDecoration(spacingdecoration);
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout linearlayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, linearlayout, AdConfig.Position.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the receiver that onCreate registered.
     */
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        return super.onOptionsItemSelected(menuitem);
    }

    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Code 2 is the one used by the wallpaper permission request in onContextItemSelected. Other
     * codes go to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;

        case 2: // '\002'
            // The result arrays are empty when the request is interrupted. On a
            // denial nothing further happens.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsWallpaper(pendingIndex);
            return;
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Static, so view holders read it when deciding which menu items to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Worked out once when the class loads, from AppChecker. The menu and setAsWallpaper both test
     * it.
     */
    private static boolean wallpaperEnabled = !com.mivorio.dev738650.app832812.AppChecker.isWallpaperDisabled();
    private static MivorioActivity.BannerAdSettings bannerAdSettings = new MivorioActivity.BannerAdSettings();
    /**
     * Holds the request code that the rationale dialog's listener passes to requestPermissions.
     */
    int permissionRequestCode;
    /**
     * Position of the photo waiting for the permission result before its wallpaper is set.
     */
    private int pendingIndex;
    protected android.support.v7.widget.RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Side length in pixels of each square cell, set in onCreate and passed to PhotoAdapter.
     */
    private int thumbnailSize;
    private int spanCount;
    private int layoutType;
    int themeId;
    private int lastIndex;
    /**
     * Set while a wallpaper change started here is in progress. WallpaperReceiver reads it and
     * clears it.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver receiver;


    /**
     * Turns the entries of the photo index array into square thumbnail cells, loading each image
     * through the shared ThumbnailCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {

        public PhotoAdapter(Context context, int size, ItemClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            thumbnailCache = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            // indexArrayId is a field initializer, so it is already set when the constructor body
            // reads it here.
            photoFiles = resources.getStringArray(indexArrayId);
            thumbnailSize = size;
            clickListener = listener;
        }

        public final int getItemCount()
        {
            return photoFiles.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder viewholder = (PhotoViewHolder)holder;
            if(viewholder != null && viewholder.thumbnail != null)
            {
                // The view is tagged with the path before the cache lookup. The tag is cleared
                // only when the cache returns a drawable at once. Otherwise the tag stays, and the
                // request holds the view and path.
                String path = "Gallery161576/gallery_832812_738650_161576/" + photoFiles[position];
                ThumbnailRequest request = new ThumbnailRequest(viewholder.thumbnail, path);
                viewholder.thumbnail.setTag(path);
                BitmapDrawable drawable = thumbnailCache.get(path, request);
                if(drawable != null)
                {
                    viewholder.thumbnail.setImageDrawable(drawable);
                    viewholder.thumbnail.setTag(null);
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the view itself.
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.index_grid_entry, group, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        private ThumbnailCache thumbnailCache = null;
        int indexArrayId = R.array.Gallery161576_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private ItemClickListener clickListener;


        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener
        {

            /**
             * The context menu is hooked up only if wallpaper or share is enabled. The thumbnail
             * is forced to a size-by-size square.
             */
            public PhotoViewHolder(View view, int size, ItemClickListener listener)
            {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                if(Gallery161576.wallpaperEnabled || Gallery161576.shareEnabled)
                    view.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if(thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            }

            public final void onClick(View view)
            {
                if(clickListener != null)
                {
                    // getAdapterPosition is NO_POSITION when the holder is not bound, and it is
                    // passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
            {
                // The adapter position becomes each item's id, which onContextItemSelected reads
                // back with getItemId. The group ids choose the action.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(Gallery161576.wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if(Gallery161576.shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }

            ImageView thumbnail = null;
            private ItemClickListener clickListener;
        }
    }


    /**
     * An inner class, so it reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {

        private WallpaperReceiver()
        {
            super();
        }


        public final void onReceive(Context context, Intent intent)
        {
            // The broadcast comes for any wallpaper change, so the flag limits the toast to
            // changes started here. Clearing it gives one toast per change.
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
