package com.melteno.googlead.common.model

import android.os.Bundle

class DGAdSettingsBuilder {
    private var isMuted: Boolean = false
    private var isDebuggerEnabled: Boolean = false
    private var countryCode: String = ""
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

    fun setExtraParameter(value: Bundle) = apply {
        extraParameter = value
    }

    /**
     * sslEnable has no setter here, so built settings always keep its default false;
     * extraParameter is passed by name because sslEnable comes before it.
     */
    fun build() = DGAdSettings(
        isMuted,
        isDebuggerEnabled,
        countryCode,
        extraParameter = extraParameter,
    )
}
