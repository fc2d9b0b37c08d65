package com.mivorio.dev738650.app832812;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The photos' drawables by asset path, for the index and the viewer. A photo that is not cached
 * yet is loaded in the background through Glide and handed to the request that asked for it.
 */
public final class ThumbnailCache {

    private static ThumbnailCache instance;

    private final Context context;

    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    // Counts real bitmap bytes so the cap is in bytes, not entries; a 1000x1000
                    // ARGB_8888 bitmap counts as 4,000,000.
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ThumbnailCache(Context context) {
        // Holds the application context, because the singleton outlives any activity that first
        // asks for it.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads calling at once still get a single instance.
     */
    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache(context);
        }
        return instance;
    }

    // Returns the cached drawable, or null once its load has started
    public BitmapDrawable get(final String assetPath, final ThumbnailRequest request) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                            // The drawable is stored before the callback, so a view rebound to
                            // this path later finds it in memory.
                            drawables.put(assetPath, loaded);
                            request.onLoaded(loaded);
                        }
                    });
        }
        return drawable;
    }
}
