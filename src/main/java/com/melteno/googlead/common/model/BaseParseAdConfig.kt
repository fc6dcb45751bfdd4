/*
 * Reads ad settings for one placement out of JSON objects passed in at construction. Subclasses
 * supply the unit ID, retry intervals, first delay and the mapping from price to grade. The base
 * class works out interstitial and rewarded coefficients. It turns a network name into a
 * DGAdPlatform through DGAdUtil.stringToPlatform, then reads the matching sub-object of the
 * platform JSON.
 */
package com.melteno.googlead.common.model

import com.melteno.googlead.common.utils.DGAdUtil

import org.json.JSONObject

abstract class BaseParseAdConfig(
    private val options: JSONObject,
    private val platform: JSONObject,
    private val placement: JSONObject,
    private val strategy: JSONObject,
    private val extra: JSONObject
) {

    abstract fun getUnitId(): String

    abstract fun getRequestInterval(): IntArray

    abstract fun getFirstDelayTime(): Int

    abstract fun fetchPriceGradle(price: Double?): DGAdGrade

    /**
     * 获取插屏系数
     * */
    fun getChannelInterRatio(name: String): Double {
        // Starts at the neutral coefficient of 1.0, which stays in place when the network's
        // sub-object is missing from the platform JSON.
        var ratio = 1.0
        // Matching goes by the enum that stringToPlatform returns, not by the raw name, so the
        // JSON key is always the fixed lower-case key in each branch.
        when (DGAdUtil.stringToPlatform(name)) {
            DGAdPlatform.Admob -> ratio =
                platform.optJSONObject("admob")?.optDouble("channel_inter_ratio") ?: 1.0
            DGAdPlatform.Amazon -> ratio =
                platform.optJSONObject("amazon")?.optDouble("channel_inter_ratio") ?: 1.0
            DGAdPlatform.AppLovin -> ratio =
                platform.optJSONObject("applovin")?.optDouble("channel_inter_ratio") ?: 1.0
            DGAdPlatform.Facebook -> ratio =
                platform.optJSONObject("facebook")?.optDouble("channel_inter_ratio") ?: 1.0
            DGAdPlatform.Unity -> ratio =
                platform.optJSONObject("unity")?.optDouble("channel_inter_ratio") ?: 1.0
            else -> {
                // Any platform other than the five listed shares the coefficients under the
                // "other" key.
                ratio = platform.optJSONObject("other")?.optDouble("channel_inter_ratio") ?: 1.0
            }
        }
        return ratio
    }

    /**
     * 获取激励系数
     * */
    fun getChannelRvRatio(name: String): Double {
        // Same lookup as getChannelInterRatio, but it reads the rewarded-video key
        // channel_rv_ratio instead of the interstitial one.
        var ratio = 1.0
        when (DGAdUtil.stringToPlatform(name)) {
            DGAdPlatform.Admob -> ratio =
                platform.optJSONObject("admob")?.optDouble("channel_rv_ratio") ?: 1.0
            DGAdPlatform.Amazon -> ratio =
                platform.optJSONObject("amazon")?.optDouble("channel_rv_ratio") ?: 1.0
            DGAdPlatform.AppLovin -> ratio =
                platform.optJSONObject("applovin")?.optDouble("channel_rv_ratio") ?: 1.0
            DGAdPlatform.Facebook -> ratio =
                platform.optJSONObject("facebook")?.optDouble("channel_rv_ratio") ?: 1.0
            DGAdPlatform.Unity -> ratio =
                platform.optJSONObject("unity")?.optDouble("channel_rv_ratio") ?: 1.0
            else -> {
                ratio = platform.optJSONObject("other")?.optDouble("channel_rv_ratio") ?: 1.0
            }
        }
        return ratio
    }
}
