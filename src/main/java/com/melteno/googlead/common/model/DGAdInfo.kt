package com.melteno.googlead.common.model

import android.os.Bundle

/**
 * Every field is nullable or defaulted, so an instance can be built empty and filled in as ad and
 * revenue callbacks arrive. The generated equals/hashCode include responseExtras, and Bundle
 * compares by reference, so two otherwise equal instances with separate Bundles are not equal.
 */
data class DGAdInfo(
    /**
     * Ad source
     */
    var platform: DGAdPlatform? = null,
    /**
     * networkName 例如 admob 中的 UnityAds、Chartboost、Vungle，applovin 中的 Admob、Moloco、AmazonAds 等
     */
    var networkName: String? = null,
    var adType: DGAdType? = null,
    var adGrade: DGAdGrade? = null,
    /**
     * 广告的 ECPM
     */
    var ecpm: Double? = null,
    /**
     * 广告的 Ecpm 换算的预期收益金额。
     */
    var revenue: Double? = null,
    /**
     * 收益的精度
     */
    var revenuePrecision: String? = null,
    /**
     * 币种
     */
    var currency: String? = null,
    /**
     * 用于标识响应的字符串
     */
    var responseId: String? = null,
    /**
     * 触发收益时对应的单元 id
     */
    var unitId: String? = null,
    /**
     * 广告平台的单元 id
     */
    var networkUnitId: String? = null,
    /**
     * 广告聚合中枢
     */
    var adMedian: DGAdMedian? = null,

    /**
     * token信息
     */
    var token: String? = null,

    /**
     * 事务ID
     */
    var transactionId: String? = null,
    /**
     * ecpm优化的里面取得的id
     */
    var adReviewCreativeId: String? = null,
    /**
     * ecpm优化的名字
     */
    var adWaterfallTestName: String? = null,
    /**
     * adx的id
     */
    var creativeId: String? = null,
    /**
     * adx的名字
     */
    var adDspName: String? = null,
    /**
     * adx的id
     */
    var adDspId: String? = null,
    /**
     * 响应附加信息
     */
    var responseExtras: Bundle? = null,
    /**
     * 是否为订阅
     */
    var isSubs: Boolean = false,
)
