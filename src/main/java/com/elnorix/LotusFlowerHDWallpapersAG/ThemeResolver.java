package com.elnorix.LotusFlowerHDWallpapersAG;

import android.content.Context;
import android.util.TypedValue;

/** Reads colours from the activity's theme */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The theme's primary colour, or -1 when the theme sets none */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
            return value.data;
        }
        return -1;
    }
}
