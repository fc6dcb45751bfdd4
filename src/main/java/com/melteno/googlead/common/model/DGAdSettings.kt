/*
 * Mutable ad settings; extraParameter has no default, so every construction must supply it, even
 * as null.
 */
package com.melteno.googlead.common.model

import android.os.Bundle

data class DGAdSettings(
    var isMuted: Boolean = false,//静音
    var isDebuggerEnabled: Boolean = false,//调试模式
    var countryCode: String = "",//国家代码
    var sslEnable: Boolean = false,
    var extraParameter: Bundle?,
)
