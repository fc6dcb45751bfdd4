/*
 * Multiplies a dp length by the display density: 10 dp at density 2.0 gives 20 pixels.
 */
package com.melteno.googlead.common.utils

import android.content.Context

/**
 * Density-independent pixels to screen pixels.
 */
object DGAdDips {

    fun asFloatPixels(dips: Float, context: Context): Float {
        return dips * context.resources.displayMetrics.density
    }
}
