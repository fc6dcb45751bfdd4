/*
 * Forwards ad lifecycle events (SDK init, loading, display, clicks, rewarded video and bidding) to
 * every registered DGAdManagerListener, in the order they were added, with no filtering or null
 * checks. The list is created on first access. add does not check for duplicates, so a listener
 * added twice receives each event twice.
 */
package com.melteno.googlead.common.utils

import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType

class DGAdManagerListenerHelper internal constructor() {
    /**
     * Each dispatch iterates over this ArrayList, so adding a listener from inside a callback
     * throws ConcurrentModificationException.
     */
    val list: ArrayList<DGAdManagerListener> by lazy { ArrayList() }

    fun add(dgAdManagerListener: DGAdManagerListener) {
        list.add(dgAdManagerListener)
    }

    fun onSdkInitStart(name: String) {
        list.forEach { it.onSdkInitStart(name) }
    }

    fun onSdkInitComplete(name: String) {
        list.forEach { it.onSdkInitComplete(name) }
    }

    fun onRewardedVideoStarted(adInfo: DGAdInfo) {
        list.forEach { it.onRewardedVideoStarted(adInfo) }
    }

    fun onRewardedVideoCompleted(adInfo: DGAdInfo) {
        list.forEach { it.onRewardedVideoCompleted(adInfo) }
    }

    fun onUserRewarded(adInfo: DGAdInfo, reward: DGAdReward) {
        list.forEach { it.onUserRewarded(adInfo, reward) }
    }

    fun onAdStartLoad(dgAdType: DGAdType,dgAdMediation: String){
        list.forEach { it.onAdStartLoad(dgAdType, dgAdMediation) }
    }

    fun onAdLoaded(adInfo: DGAdInfo) {
        list.forEach { it.onAdLoaded(adInfo) }
    }

    /**
     * Unlike the other events, a load failure passes the unit id and the error text rather than a
     * DGAdInfo.
     */
    fun onAdLoadFailed(unitId: String, error: String) {
        list.forEach { it.onAdLoadFailed(unitId, error) }
    }

    fun onAdDisplayed(adInfo: DGAdInfo) {
        list.forEach { it.onAdDisplayed(adInfo) }
    }

    fun onAdDisplayFailed(adInfo: DGAdInfo) {
        list.forEach { it.onAdDisplayFailed(adInfo) }
    }

    fun onAdHidden(adInfo: DGAdInfo) {
        list.forEach { it.onAdHidden(adInfo) }
    }

    fun onAdClicked(adInfo: DGAdInfo) {
        list.forEach { it.onAdClicked(adInfo) }
    }

    fun onBidResponse(adInfo: DGAdInfo) {
        list.forEach { it.onBidResponse(adInfo) }
    }

    fun onBidResponseFailure(adInfo: DGAdInfo) {
        list.forEach { it.onBidResponseFailure(adInfo) }
    }
}
