/*
 * Starts the given intent from the given activity, adding no flags and catching nothing.
 */
package com.mivorio.dev738650.app832812;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
