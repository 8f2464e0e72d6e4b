package com.elnorix.LotusFlowerHDWallpapersAG;

import android.content.Context;
import android.content.Intent;

/** How the "set as wallpaper" action reaches the system */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** The system "Set as" chooser is used on every version, the stream is not written first */
    public static boolean shouldUseChooser() {
        return true;
    }

    /**
     * No wallpaper picker is opened when no app answers the chooser: the stream is written
     * directly instead.
     */
    public static boolean hasWallpaperFallback() {
        return false;
    }

    /** Opens the system's wallpaper picker */
    public static void openWallpaperFallback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
