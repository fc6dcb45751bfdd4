/*
 * Writes the version strings for the bundled mediation adapter wrappers and their SDKs to the
 * debug log under the "version" tag. Calling init does nothing else.
 */
package com.melteno.bigmediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object DGBigMediationHelper {

    fun init() {
        // These strings are hard-coded, so they must be edited by hand whenever a dependency
        // changes.
        DGAdLog.d("version", "big mediation combine自家封装版本 : 1.0.1")
        DGAdLog.d("version", "applovin自家封装版本 : 12.5.0.1")
        DGAdLog.d("version", "applovin版本 : 12.5.0")
        DGAdLog.d("version", "admob自家封装版本 : 23.0.0.1.2")
        DGAdLog.d("version", "admob版本 : 23.0.0.1")
        DGAdLog.d("version", "googleAdManager自家封装版本 : 23.0.0.1.2")
        DGAdLog.d("version", "googleAdManager版本 : 23.0.0.1")
        DGAdLog.d("version", "facebook自家封装版本 : 6.17.0.0.1")
        DGAdLog.d("version", "facebook版本 : 6.17.0.0")
    }
}
