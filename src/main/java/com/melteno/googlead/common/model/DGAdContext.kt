/*
 * Mutable flags for ad state: paused, banner position and visibility, and whether each ad format
 * is disabled.
 */
package com.melteno.googlead.common.model

data class DGAdContext(

    var isPaused: Boolean = false,


    var isBannerTop: Boolean = false,


    var isBannerVisible: Boolean = false,


    var isBannerDisabled: Boolean = false,

    var isInterstitialDisabled: Boolean = false,

    var isRewardedVideoDisabled: Boolean = false
)
