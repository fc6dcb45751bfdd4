/*
 * Wraps the Amazon ad SDK's global registration and its bid requests for interstitial, rewarded
 * and banner slots. initAmazon sets process-wide AdRegistration state, taking the test and logging
 * flags from DataTransferStation; the load methods never call it themselves. Each load method
 * builds a new DTBAdRequest, sets exactly one size and passes the SDK's success or failure
 * straight through to an AmazonCallback. No state is kept between calls.
 */
package com.melteno.amazonadapter

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.melteno.googlead.common.model.DataTransferStation

object AmazonHelper {


    fun initAmazon(context: Context, appId : String) {
        AdRegistration.getInstance(appId, context)
        // The ad network info marks MAX as the mediation network that these requests are made
        // under.
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        // Test mode and logging are read once, at call time, so later changes to these flags have
        // no effect until initAmazon runs again.
        AdRegistration.enableTesting(DataTransferStation.isTestAdEnabled)
        AdRegistration.enableLogging(DataTransferStation.settings.isDebuggerEnabled)
    }

    fun loadAmazonInterstitialAd(amazonUnitId: String, isVideoFormat: Boolean, callback : AmazonCallback) {
        val dtbAdRequest = DTBAdRequest()
        // When isVideoFormat is false, the request uses the SDK's interstitial display size. When
        // it is true, it uses a fixed 320x480 video slot, the same size as the rewarded request.
        when(isVideoFormat) {
            false -> dtbAdRequest.setSizes(DTBAdSize.DTBInterstitialAdSize(amazonUnitId))
            true -> dtbAdRequest.setSizes(DTBAdSize.DTBVideo(320, 480, amazonUnitId))
        }
        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                callback.onFailure(adError)
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                callback.onSuccess(dtbAdResponse)
            }
        })
    }

    fun loadAmazonRewardAd(amazonUnitId: String, callback: AmazonCallback) {
        val dtbAdRequest = DTBAdRequest()
        // Rewarded requests are always video at 320x480, whatever the device's screen size.
        dtbAdRequest.setSizes(DTBAdSize.DTBVideo(320, 480, amazonUnitId))
        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                callback.onFailure(adError)
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                callback.onSuccess(dtbAdResponse)
            }

        })
    }

    fun loadAmazonBannerAd(amazonAdSlotId: String, width: Int, height: Int, callback: AmazonCallback) {
        val dtbAdRequest = DTBAdRequest()
        // Width and height are passed to the SDK unchecked, for example 320 and 50 for a standard
        // banner.
        dtbAdRequest.setSizes(DTBAdSize(width,height, amazonAdSlotId))
        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                callback.onFailure(adError)
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                callback.onSuccess(dtbAdResponse)
            }

        })
    }

    /**
     * Callers get the raw SDK response and error objects, so they depend on the Amazon types
     * directly.
     */
    interface AmazonCallback {
        fun onSuccess(dtbAdResponse: DTBAdResponse)
        fun onFailure(adError: AdError)
    }
}
