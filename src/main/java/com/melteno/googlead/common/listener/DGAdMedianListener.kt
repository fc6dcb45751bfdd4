package com.melteno.googlead.common.listener

import android.app.Activity
import com.melteno.googlead.common.model.DGAdType

/**
 * Contract for a mediation backend. adGrade and adPlatform default to null so callers may omit
 * them.
 */
interface DGAdMedianListener {
    fun getVersion(): String?

    fun init(activity: Activity)

    /**
     * 展示广告
     *
     * @param token      展示标识
     * @param adType     广告类型
     * @param adPlatform 渠道id
     */
    fun showAd(token: String, adType: DGAdType, adPlatform: Long? = null)

    // 关闭广告
    fun disableAd(adType: DGAdType)

    // 该类型的广告是否已就绪
    fun isAdReady(adType: DGAdType, adGrade: Long? = null, adPlatform: Long? = null): Boolean

    fun countAd(adType: DGAdType, adGrade: Long? = null, adPlatform: Long? = null): Int

    // Activity 生命周期调用:
    // 页面 pause 调用
    fun pause()

    // 页面 resume 调用
    fun resume()

    fun hideBanner()

    /**
     * True places the banner at the top.
     */
    fun setBannerPosition(isTop: Boolean)
}
