/*
 * Static switches for setting the wallpaper: the chooser is never forced, and runFallback does
 * nothing.
 */
package com.mivorio.dev738650.app832812;

import android.app.Activity;

// The app ships no fallback for a missing chooser, so the wallpaper is then set directly
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    public static boolean isChooserForced() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    public static void runFallback(Activity activity) {
    }
}
