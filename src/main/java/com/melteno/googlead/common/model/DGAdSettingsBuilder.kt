/*
 * Collects ad settings through chained setters, each returning this same builder, then copies the
 * current values into a new DGAdSettings on build. Unset fields keep the defaults declared here,
 * and extraParameter stays null unless setExtraParameter is called.
 */
package com.melteno.googlead.common.model

import android.os.Bundle

class DGAdSettingsBuilder {
    private var isMuted: Boolean = false
    private var isDebuggerEnabled: Boolean = false
    private var countryCode: String = ""
    private var sslEnable: Boolean = false
    private var extraParameter: Bundle? = null

    fun isMuted(value: Boolean) = apply {
        isMuted = value
    }

    fun isDebuggerEnabled(value: Boolean) = apply {
        isDebuggerEnabled = value
    }

    fun setCountryCode(value: String) = apply {
        countryCode = value
    }

    fun setSslEnable(value: Boolean) = apply {
        sslEnable = value
    }

    fun setExtraParameter(value: Bundle) = apply {
        extraParameter = value
    }

    fun build() = DGAdSettings(
        isMuted,
        isDebuggerEnabled,
        countryCode,
        sslEnable,
        extraParameter = extraParameter,
    )
}
