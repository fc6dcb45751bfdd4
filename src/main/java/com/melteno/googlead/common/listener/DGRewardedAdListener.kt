/*
 * Adds callbacks for rewarded-video start and completion on top of DGAdListener.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdReward

interface DGRewardedAdListener : DGAdListener {
    fun onRewardedVideoCompleted(adInfo: DGAdInfo)
    fun onRewardedVideoStarted(adInfo: DGAdInfo)
    /**
     * The reward is passed separately from the ad info, as a DGAdReward.
     */
    fun onUserRewarded(adInfo: DGAdInfo, reward: DGAdReward)
}
