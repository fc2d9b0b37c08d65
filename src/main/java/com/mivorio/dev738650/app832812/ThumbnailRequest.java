/*
 * Couples one ImageView with the asset path it asked for. ThumbnailCache calls onLoaded when the
 * load ends, and a view since rebound to another path, or whose tag is null, is left untouched.
 */
package com.mivorio.dev738650.app832812;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

// A view waiting for a photo: it gets the drawable only while its tag still holds that path
public class ThumbnailRequest {

    private final ImageView view;
    private final String path;

    public ThumbnailRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
