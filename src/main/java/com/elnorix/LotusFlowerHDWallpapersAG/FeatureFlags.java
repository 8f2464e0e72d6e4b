package com.elnorix.LotusFlowerHDWallpapersAG;

/** Features that the app can switch off */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** The "set as wallpaper" action is offered */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
