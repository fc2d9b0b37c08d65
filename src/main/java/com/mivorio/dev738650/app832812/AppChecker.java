/*
 * Static feature switch that the screens query; it keeps no state.
 */
package com.mivorio.dev738650.app832812;

public final class AppChecker {

    private AppChecker() {
    }

    // The app's switch for set as wallpaper: on
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
