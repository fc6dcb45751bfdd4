/*
 * Base for ad placements: load defaults to a no-op and show to returning false, while count,
 * readiness, pause, resume and disable must be overridden.
 */
package com.melteno.googlead.common.model

abstract class DGAdBasePlacement {
    open fun loadAd(strategyType: String) {
    }

    open fun showAd(token: String, adPlatform: Long?): Boolean {
        return false
    }

    abstract fun countAd(grades: Long?, platforms: Long?): Int

    abstract fun isAdReady(grades: Long?, platforms: Long?): Boolean

    abstract fun pauseAd()

    abstract fun resumeAd()

    abstract fun disableAd()
}
