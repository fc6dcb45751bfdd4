/*
 * Converts between dp and pixels using the density of the given context's display metrics.
 */
package com.melteno.privacy.tools;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and pixel conversions for the privacy dialogs.
 */
public class DGPrivacyDips {

    private static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dipsToFloatPixels(float dips, Context context) {
        return dips * density(context);
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // Adding 0.5 before the cast rounds to nearest: 10.5 dp at density 1.5 is 15.75, and 16.25
        // truncates to 16.
        return (int) (dipsToFloatPixels(dips, context) + 0.5f);
    }

    public static float asFloatPixels(float dips, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    public static int screenWidthAsIntDips(Context context) {
        // Truncates: 1080 pixels at density 2.75 is 392.7, reported as 392 dp.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / density(context));
    }
}
