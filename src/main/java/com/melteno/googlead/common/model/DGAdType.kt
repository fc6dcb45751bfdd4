/*
 * Ad formats, each with a value (Unknown is 0, the rest distinct powers of two) and a name. The
 * helpers class Interstitial and RewardedVideo as full-screen and the three banner kinds as
 * banners.
 */
package com.melteno.googlead.common.model

enum class DGAdType (val value:Int ,val typeName: String){
    Unknown(0,"unknown"),
    Banner(1,"banner"),
    Hbanner(2,"hbanenr"),
    Bbanner(4,"bbanner"),
    Interstitial(8,"interstitial"),
    RewardedVideo(16,"rewardedvideo"),
    Native(32,"native"),
    ;
    fun isFullScreenAd(): Boolean {
        return this == Interstitial || this == RewardedVideo
    }

    fun isInterstitialAd(): Boolean {
        return this == Interstitial
    }

    fun isRewardedAd(): Boolean {
        return this == RewardedVideo
    }
    fun isBanner(): Boolean {
        return this == Banner || this == Hbanner || this == Bbanner
    }
}
