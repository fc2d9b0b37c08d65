package com.mivorio.dev738650.app832812;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Trades memory for quality: a 1080x1920 bitmap takes about 8 MB.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public final void a(GlideBuilder builder) {
        // Decode bitmaps as ARGB_8888 where possible
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }

}
