/*
 * Test helpers for Glide loads under Robolectric. idleUntil pumps the main looper so posted
 * results get delivered, and reset clears the static singletons so each test builds fresh ones.
 */
package com.mivorio.dev738650.app832812;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

// Glide decodes on its own threads and posts each result back to the main looper
final class ImageLoading {

    private ImageLoading() {
    }

    /**
     * Idles once first, then polls every 10 ms for up to 500 rounds, about 5 seconds, running
     * posted results each time. On timeout it returns quietly, so callers assert afterwards.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Robolectric drops the main looper's messages after each test, which would leave a load
    // that Glide or the cache still holds unfinished: each test starts them anew
    static void reset() throws ReflectiveOperationException {
        clear(Glide.class, null, "glide");
        clear(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager");
        clear(ThumbnailCache.class, null, "instance");
    }

    /**
     * Sets a static field (owner null) or an instance field to null by reflection, overriding
     * private access.
     */
    private static void clear(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }
}
