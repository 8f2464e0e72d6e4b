package com.elnorix.LotusFlowerHDWallpapersAG;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and only keeps the ad area
 * that it was last handed and how often it was called.
 */
public final class AdLoader {
    static LinearLayout lastAdLayout;
    static int loadCount;

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        lastAdLayout = adLayout;
        loadCount++;
    }
}
