/*
 * Process-wide shared ad state: test and logging flags, the current settings and context, a lazily
 * created debug JSON object, a device flag, and a banner size defaulting to 320 by 50.
 */
package com.melteno.googlead.common.model

import android.graphics.Point
import org.json.JSONObject

object DataTransferStation  {
    var isTestAdEnabled: Boolean = false
    var isUseTestUrl: Boolean = false
    @JvmStatic
    var settings: DGAdSettings = DGAdSettings(false, false, "", false, null)
    @JvmStatic
    var contextData: DGAdContext = DGAdContext(false, false, false, false, false, false)
    var isLoggingEnabled: Boolean = false
    val debugSettings : JSONObject by lazy {
        JSONObject()
    }
    var isLowDevice: Boolean = false
    var bannerSize: Point = Point(320, 50)
}
