/*
 * Static entry point that screens call to fill a layout with an ad at a given position; it keeps
 * no state.
 */
package com.mivorio.dev738650.app832812;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    private AdHelper() {
    }

    // The app is built with no ad network ("none"): the ad slot stays empty
    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Position position) {
    }
}
