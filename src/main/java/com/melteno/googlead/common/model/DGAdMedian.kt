package com.melteno.googlead.common.model

/**
 * describe: 广告的广告中介
 */
enum class DGAdMedian {
    /**
     * 未知来源
     */
    Unknown,
    /**
     * 自己广告
     */
    InHouse,
    /**
     * Facebook
     */
    Facebook,
    /**
     * admob
     */
    Admob,
    /**
     * applovin
     */
    Max
}
