/*
 * Fixed ad values: banner width and height pairs, CCPA strings for allowing or blocking
 * personalized ads, and currency codes.
 */
package com.melteno.googlead.common.model

object DGAdConstant {
    const val BANNER_WIDTH = 320
    const val BANNER_HEIGHT = 50
    const val BBANNER_WIDTH = 300
    const val BBANNER_HEIGHT = 250

    /**
     * CCPA
     */
    const val CCPA_STRING_YES = "1YNN" //同意展示个性化广告
    const val CCPA_STRING_NO = "1YYN" //屏蔽展示个性化广告
    //常量货币
    const val CURRENCY_CNY = "CNY"//人民币
    const val CURRENCY_USD = "USD"//美元
}
