/*
 * Starts an activity from a given activity with a given intent, through one static method on a
 * class that cannot be instantiated.
 */
package com.elnorix.LotusFlowerHDWallpapersAG;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's activities */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
