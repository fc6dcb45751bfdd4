/*
 * Singleton facade through which the app drives a single DGAdManager strategy. init stores the
 * settings in DataTransferStation and keeps the strategy, and later calls forward to it. Most
 * state-changing calls first record a flag in DataTransferStation.contextData and then forward
 * only if checkAdTactic finds a strategy, so those flags are kept even before init. Calls that
 * take a platform bitmask add the Google Ad Manager bit whenever the Admob bit is set. Listeners
 * and handlers live in DGAdHandler rather than here.
 */
package com.melteno.google_ad_manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import com.melteno.googlead.common.listener.DGAdABTestListener
import com.melteno.googlead.common.listener.DGAdCryptoHandler
import com.melteno.googlead.common.listener.DGAdExceptionHandler
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.listener.DGAdRevenueListener
import com.melteno.googlead.common.model.DGAdManager
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdDips
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog

@SuppressLint("StaticFieldLeak")
object DGAdMediationManager {

    private const val TAG = "DGAdMediationManager"

    /**
     * Set only by the first init and null until then, which checkAdTactic treats as not ready.
     */
    private var adTactic: DGAdManager? = null

    private var isInitialized = false

    fun init(activity: Activity, adTactic: DGAdManager, dgAdSettings: DGAdSettings) {
        // Every later call is ignored, together with its settings and strategy, even when these
        // differ from the first call.
        if (isInitialized) {
            DGAdLog.d(TAG, "DGAdMediationManager has been initialized")
            return
        }
        // The flag is set before adTactic.init runs, so an init that throws is not retried by a
        // second call.
        isInitialized = true
        DataTransferStation.settings = dgAdSettings
        // One debug switch drives both logging and test ads.
        DataTransferStation.isLoggingEnabled = dgAdSettings.isDebuggerEnabled
        DataTransferStation.isTestAdEnabled = dgAdSettings.isDebuggerEnabled
        this.adTactic = adTactic
        DGAdLog.d("Version", "melteno_ad_manager_version : 3.0.0")
        adTactic.init(activity)
    }

    /**
     * Listeners build up in DGAdHandler, and no matching remove is offered here.
     */
    fun addAdManagerListener(adManagerListener: DGAdManagerListener) {
        DGAdHandler.adManagerListener.add(adManagerListener)
    }

    fun addAdRevenueListener(adRevenueListener: DGAdRevenueListener) {
        DGAdHandler.adRevenueListener.add(adRevenueListener)
    }

    /**
     * AB测试监听
     */
    fun addABTestListener(abABTestListener: DGAdABTestListener) {
        DGAdHandler.adABTestListener.add(abABTestListener)
    }

    /**
     * Exception and crypto handlers each occupy a single slot, so a later call replaces the
     * earlier handler.
     */
    fun setAdExceptionHandler(exceptionHandler: DGAdExceptionHandler) {
        DGAdHandler.exceptionHandler = exceptionHandler
    }

    fun setAdCryptoHandler(handler: DGAdCryptoHandler) {
        DGAdHandler.cryptoHandler = handler
    }

    fun onPause() {
        // The paused flag is recorded before the strategy check, so it holds even when no strategy
        // exists yet.
        DataTransferStation.contextData.isPaused = true
        if (!checkAdTactic()) {
            return
        }
        try {
           adTactic?.pause()
        } catch (e: Exception) {
            DGAdHandler.onException(e)
        }
    }

    fun onResume() {
        DataTransferStation.contextData.isPaused = false
        if (!checkAdTactic()) {
            return
        }
        try {
            adTactic?.resume()
        } catch (e: Exception) {
            DGAdHandler.onException(e)
        }
    }

    fun showAd(token: String, adType: DGAdType, adPlatform: Long?) {
        // Visibility is marked true even if the strategy check fails or showAd throws.
        DataTransferStation.contextData.isBannerVisible = true
        if (!checkAdTactic()) {
            return
        }
        try {
            // Example: if Admob.value were 1 and GoogleAdManager.value were 4, an adPlatform of 3
            // would become 7. A value of 2 fails takeIf and passes through unchanged, and null
            // stays null.
            val finalAdPlatform = (adPlatform?.takeIf { ((DGAdPlatform.Admob.value and it) != 0L) }
                ?.or(DGAdPlatform.GoogleAdManager.value)) ?: adPlatform
            adTactic?.showAd(token, adType, finalAdPlatform)
        } catch (e: Exception) {
            DGAdHandler.onException(e)
        }
    }

    fun setBannerPosition(isTop: Boolean) {
        DataTransferStation.contextData.isBannerTop = isTop
        if (!checkAdTactic()) {
            return
        }
        adTactic?.setBannerPosition(isTop)
    }

    fun setBannerSize(bannerSize: Point) {
        // Stored as given and read back by getBannerSize. It is not forwarded to the strategy.
        DataTransferStation.bannerSize = bannerSize
    }

    fun getBannerSize(context: Context): Point {
        // The stored size is treated as dips and converted to pixels for the given context. toInt
        // drops any fractional part.
        val height = DGAdDips.asFloatPixels(DataTransferStation.bannerSize.y.toFloat(), context).toInt()
        val width = DGAdDips.asFloatPixels(DataTransferStation.bannerSize.x.toFloat(), context).toInt()
        return Point(width, height)
    }

    @JvmOverloads
    fun isAdReady(
        adType: DGAdType,
        adGrade: Long? = null,
        adPlatform: Long? = null
    ): Boolean {
        if (!checkAdTactic()) {
            return false
        }
        val finalAdPlatform = (adPlatform?.takeIf { ((DGAdPlatform.Admob.value and it) != 0L) }
            ?.or(DGAdPlatform.GoogleAdManager.value)) ?: adPlatform
        // checkAdTactic has just confirmed adTactic is non-null, and nothing in this object sets
        // it back to null.
        return adTactic!!.isAdReady(adType, adGrade, finalAdPlatform)
    }

    @JvmOverloads
    fun countAd(
        adType: DGAdType,
        grades: Long? = null,
        adPlatform: Long? = null
    ): Int {
        if (!checkAdTactic()) {
            return 0
        }
        // Uses the same Admob-to-Google Ad Manager widening as showAd, so readiness checks and
        // counts cover the same platforms that showAd would request.
        val finalAdPlatform = (adPlatform?.takeIf { ((DGAdPlatform.Admob.value and it) != 0L) }
            ?.or(DGAdPlatform.GoogleAdManager.value)) ?: adPlatform
        return adTactic!!.countAd(adType, grades, finalAdPlatform)
    }

    fun disableAd(adType: DGAdType) {
        // Only these three types have a disable flag. Any other type is reported to the exception
        // handler but is still forwarded to the strategy if one exists.
        when (adType) {
            DGAdType.Interstitial -> {
                DataTransferStation.contextData.isInterstitialDisabled = true
            }

            DGAdType.RewardedVideo -> {
                DataTransferStation.contextData.isRewardedVideoDisabled = true
            }

            DGAdType.Banner -> {
                DataTransferStation.contextData.isBannerDisabled = true
            }

            else -> {
                DGAdHandler.onException("disableAd: $adType")
            }
        }
        if (!checkAdTactic()) {
            return
        }
        adTactic?.disableAd(adType)
    }

    fun hideBanner() {
        DataTransferStation.contextData.isBannerVisible = false
        if (!checkAdTactic()) {
            return
        }
        adTactic?.hideBanner()
    }

    private fun checkAdTactic(): Boolean {
        if (adTactic == null) {
            // The call throws only when the stored settings enable debugging. Otherwise the caller
            // quietly skips its forwarding step.
            if (DataTransferStation.settings.isDebuggerEnabled) {
                throw Exception("！！！广告策略未设置！！！")
            }
            return false
        }
        return true
    }
}
