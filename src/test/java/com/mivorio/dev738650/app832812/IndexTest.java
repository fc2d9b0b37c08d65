/*
 * Robolectric tests of the index screen Gallery161576. They cover the thumbnail grid, tapping into
 * the viewer at a position, the long-press menu's wallpaper and share items, and
 * ThumbnailRequest's guard against stale results. Each test resets Glide and the cache singletons,
 * then builds the activity through setup, which runs it up to resumed and visible.
 */
package com.mivorio.dev738650.app832812;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    private Gallery161576 index;
    private RecyclerView recycler;

    @Before
    public void startIndex() throws Exception {
        // The reset must come before the activity is built, so its thumbnail loads go to a new
        // Glide and cache rather than to ones left over from an earlier test.
        ImageLoading.reset();
        index = Robolectric.buildActivity(Gallery161576.class).setup().get();
        recycler = (RecyclerView) index.findViewById(R.id.recycler);
    }

    /**
     * Assumes the holder at that position is laid out; a position off screen gives a null holder
     * and a NullPointerException.
     */
    private ImageView thumbnail(int position) {
        return (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.thumbnail);
    }

    @Test
    public void startShowsOneThumbnailPerPhotoInAGrid() throws Exception {
        // The expected count comes from the same string array the screen uses, so the test follows
        // however many photos the resources list.
        int photos = index.getResources().getStringArray(R.array.Gallery161576_photo_index_files).length;
        assertEquals(photos, recycler.getAdapter().getItemCount());
        // Waits until every cell shows a drawable or the polling limit passes; the assertions
        // below then name the first cell still empty.
        ImageLoading.idleUntil(() -> {
            for (int i = 0; i < photos; i++) {
                if (thumbnail(i).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < photos; i++) {
            assertNotNull("thumbnail " + i, thumbnail(i).getDrawable());
        }
        // At least three columns tells a grid from a single-column list.
        assertTrue(((GridLayoutManager) recycler.getLayoutManager()).getSpanCount() >= 3);
        assertEquals(index.getString(R.string.Gallery161576_activity_title), index.getTitle());
    }

    @Test
    public void tappingAThumbnailOpensTheViewerAtThatPhoto() {
        // Position 2 is the third photo, so the intent's EXTRA_INDEX and the viewer's current page
        // must both read 2.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The shadow records started intents instead of launching them, so the viewer is then
        // built by hand from the recorded intent.
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery161576_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(Gallery161576_Content.EXTRA_INDEX, -1));
        Gallery161576_Content viewer = Robolectric.buildActivity(Gallery161576_Content.class, started)
                .setup().get();
        assertEquals(2, viewer.pager.getCurrentItem());
    }

    /**
     * The long-press shows a list dialog and item is the row clicked. The cast means the menu must
     * be a platform AlertDialog, or it throws ClassCastException.
     */
    private void longPressAndChoose(int position, int item) {
        recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf((android.app.AlertDialog) menu).clickOnItem(item);
    }

    @Test
    public void longPressWallpaperAsksForStorageThenSetsThatPhoto() throws Exception {
        // Row 0, the wallpaper action, is chosen on the third photo.
        longPressAndChoose(2, 0);
        // Without storage permission the action first requests it with code 2. The test answers by
        // calling the callback directly with grant result 0, PERMISSION_GRANTED.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        index.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {0});
        // The granted callback resumes the action, which queues a chooser wrapping an ATTACH_DATA
        // intent.
        Intent chooser = shadowOf(index).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Position 2 maps to photo_3.jpg, so asset names count from one; the exported copy must
        // match that asset byte for byte.
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Ballet Wallpaper/wallpaper.jpg");
        try (InputStream in = index.getAssets().open("Gallery161576/gallery_832812_738650_161576/photo_3.jpg")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(exported.toPath()));
        }
    }

    @Test
    public void longPressShareSendsTheProviderUri() {
        // Row 1, share, on position 1, which maps to photo_2.jpg. The stream is the provider's
        // content URI for that asset path, not a file URI.
        longPressAndChoose(1, 1);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.mivorio.dev738650.app832812.provider.FileAssetProvider/"
                + "Gallery161576/gallery_832812_738650_161576/photo_2.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aThumbnailThatArrivesAfterItsCellWasReboundIsNotSet() {
        // Simulates a recycled cell: the request was made for a.jpg, but the cell now carries
        // b.jpg, so the late 1x1 result must not be set.
        ImageView cell = new ImageView(RuntimeEnvironment.getApplication());
        ThumbnailRequest request = new ThumbnailRequest(cell, "a.jpg");
        cell.setTag("b.jpg");
        request.onLoaded(new BitmapDrawable(cell.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertNull(cell.getDrawable());
    }
}
