/*
 * Looks up the theme resource declared for an activity through the package manager, for use before
 * the activity's window is made.
 */
package com.mivorio.dev738650.app832812;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    // The theme the manifest gives the activity (or else the application's theme)
    public static int getThemeId(Context context) {
        try {
            // The cast requires an Activity; any other Context throws ClassCastException.
            return context.getPackageManager()
                    .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo().theme;
        }
    }
}
