/*
 * Converts the display's pixel width or height to dips by dividing by the density and truncating;
 * for example, 1080 px at density 2.625 gives 411.
 */
package com.melteno.tactic.owl.base.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in density-independent pixels.
 */
public class DGAdDips {
    public static int screenWidthAsIntDips(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int screenHeightAsIntDips(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }
}
