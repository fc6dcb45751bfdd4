/*
 * Ad formats that key the ad view and click counts.
 */
package com.melteno.common.model.statistics

enum class AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
}
