/*
 * Robolectric tests of the photo viewer Gallery161576_Content, which each test opens at index 1
 * after resetting Glide and the cache. They cover paging with titles and captions, the bitmap
 * format, the caption toggle across pages and a recreate, exporting a photo for the wallpaper
 * chooser, setting the wallpaper directly when no chooser resolves, the storage rationale and
 * denial, and sharing from the toolbar and the long-press menu. Pages are reached through the
 * adapter's recorded fragments, so the pager must already have built a page before it is read.
 */
package com.mivorio.dev738650.app832812;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private ActivityController<Gallery161576_Content> controller;
    private Gallery161576_Content viewer;

    @Before
    public void openViewer() throws Exception {
        ImageLoading.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery161576_Content.class)
                .putExtra(Gallery161576_Content.EXTRA_INDEX, 1);
        controller = Robolectric.buildActivity(Gallery161576_Content.class, intent).setup();
        viewer = controller.get();
    }

    /**
     * Returns the view of the fragment the adapter recorded for that position; a position the
     * pager has not built fails here.
     */
    private View page(int position) {
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    /**
     * Runs the menu item as if it were tapped; the assert fails when no item handles the id.
     */
    private void chooseFromToolbar(int itemId) {
        Toolbar toolbar = (Toolbar) viewer.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
    }

    /**
     * Long-presses the photo on the current page, then clicks the given row in the platform dialog
     * that the context menu shows.
     */
    private void longPressPhotoAndChoose(int item) {
        page(viewer.pager.getCurrentItem()).findViewById(R.id.photo).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void browsingShowsEachPhotoWithItsTitleAndCaption() throws Exception {
        // EXTRA_INDEX 1 opened the viewer on the second photo.
        assertEquals(1, viewer.pager.getCurrentItem());
        viewer.pager.setCurrentItem(2);
        ImageView photo = (ImageView) page(2).findViewById(R.id.photo);
        // The pager builds page 2 when it becomes current, and its photo arrives later through
        // Glide, so the test waits for it.
        ImageLoading.idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());
        assertEquals("Blue", ((TextView) page(2).findViewById(R.id.photo_title)).getText().toString());
        assertEquals("Placeholder photo, solid blue",
                ((TextView) page(2).findViewById(R.id.photo_caption)).getText().toString());
        // Checks that MivorioActivity's theme step picked up the theme the manifest gives this
        // activity.
        assertEquals(R.style.DetailOverrides_PinnedWithBackgroundImage, viewer.getThemeResId());
    }

    @Test
    public void photosDecodeAsArgb8888() throws Exception {
        ImageView photo = (ImageView) page(1).findViewById(R.id.photo);
        ImageLoading.idleUntil(() -> photo.getDrawable() != null);
        // This pins four bytes per pixel, which is also what ThumbnailCache counts: a 100x100
        // photo weighs 40,000 bytes.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveARestart() {
        // One toolbar tap hides captions on the current page and also on page 0, which the pager
        // already keeps alive as a neighbour.
        chooseFromToolbar(R.id.captions);
        assertEquals(View.GONE, page(1).findViewById(R.id.caption_layout).getVisibility());
        assertEquals(View.GONE, page(0).findViewById(R.id.caption_layout).getVisibility());
        // Page 3 is built after the toggle, so it must take the hidden state from the shared
        // setting, not from the tap.
        viewer.pager.setCurrentItem(3, false);
        assertEquals(View.GONE, page(3).findViewById(R.id.caption_layout).getVisibility());

        // recreate destroys and rebuilds the activity, and controller.get() then returns the new
        // instance. The hidden state must survive that rebuild.
        controller.recreate();
        viewer = controller.get();
        assertEquals(View.GONE, page(3).findViewById(R.id.caption_layout).getVisibility());
        // Toggling after the rebuild shows captions on page 3 and its neighbour page 2, so the
        // rebuilt pages still answer the toggle.
        chooseFromToolbar(R.id.captions);
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.caption_layout).getVisibility());
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.caption_layout).getVisibility());
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndStartsTheChooser() throws Exception {
        // Granting the permission up front skips the request, so the action runs at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo at position 1, photo_2.jpg, is exported twice: once from the toolbar and once
        // from the long-press menu.
        chooseFromToolbar(R.id.set_as_wallpaper);
        longPressPhotoAndChoose(0);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Ballet Wallpaper");
        try (InputStream in = viewer.getAssets().open("Gallery161576/gallery_832812_738650_161576/photo_2.jpg")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dir, "wallpaper.jpg").toPath()));
        }
        // The second export of the same photo takes the next free name, wallpaper1.jpg, instead of
        // overwriting wallpaper.jpg.
        assertTrue(new File(dir, "wallpaper1.jpg").exists());
        // Started intents are read in order, so this is the chooser from the toolbar action.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(viewer.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data URI comes from the media store, and the attach intent grants read and write on
        // it to whichever app is picked.
        assertEquals("media", attach.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags());
    }

    @Test
    public void withNoChooserThePhotoIsSetDirectlyAndTheChangeToastsOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the viewer must set the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A change broadcast before any set action must not toast.
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        chooseFromToolbar(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two change broadcasts after one set action still give exactly one toast.
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionRationaleAndDenial() {
        // With a rationale due, the action first shows an explanation dialog and requests nothing
        // until the dialog's positive button is pressed.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseFromToolbar(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the same request code 2 as the index screen's request.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

        // Grant result -1 is PERMISSION_DENIED.
        viewer.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {-1});
        // Only the permission request started: a denial sets no wallpaper
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(viewer).getNextStartedActivity().getAction());
        // Robolectric records the permission request as a started activity, which is why one
        // intent comes before this null.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheCurrentPhotoFromTheToolbarAndTheLongPressMenu() {
        // Position 1 is photo_2.jpg, and the URI is the provider authority followed by the asset
        // path.
        Uri expected = Uri.parse("content://com.mivorio.dev738650.app832812.provider.FileAssetProvider/"
                + "Gallery161576/gallery_832812_738650_161576/photo_2.jpg");
        chooseFromToolbar(R.id.share);
        longPressPhotoAndChoose(1);
        // Two choosers are queued in order, toolbar first and menu second, and both must carry the
        // same title, action, type and stream.
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(viewer).getNextStartedActivity();
            assertEquals(viewer.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
