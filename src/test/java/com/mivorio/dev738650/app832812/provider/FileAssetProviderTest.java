/*
 * Uses the app's content resolver to check that FileAssetProvider streams an asset's exact bytes
 * for a URI built from the authority plus the asset path, reports image/jpeg, and turns an unknown
 * path into FileNotFoundException.
 */
package com.mivorio.dev738650.app832812.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String PHOTO = "Gallery161576/gallery_832812_738650_161576/photo_3.jpg";
    private static final String AUTHORITY = "content://com.mivorio.dev738650.app832812.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void aSharedUriReadsThePhotosBytes() throws Exception {
        // The asset path after the authority becomes the URI path, which the provider strips of
        // its leading slash.
        Uri shared = Uri.parse(AUTHORITY + PHOTO);
        byte[] expected;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTO)) {
            expected = in.readAllBytes();
        }
        try (InputStream in = resolver.openInputStream(shared)) {
            assertArrayEquals(expected, in.readAllBytes());
        }
        assertEquals("image/jpeg", resolver.getType(shared));
    }

    @Test(expected = FileNotFoundException.class)
    public void aUriThatNamesNoPhotoIsAMissingFile() throws Exception {
        // No such asset exists, so the IOException from openFd reaches the caller as
        // FileNotFoundException.
        resolver.openInputStream(Uri.parse(AUTHORITY + "Gallery161576/no_such_photo.jpg"));
    }
}
