/*
 * Callbacks for each stage of an ad: load start, bid responses, load result, display, hide,
 * display failure and click. Most receive the ad's DGAdInfo; load start gets the type and
 * mediation instead, and load failure gets a unit id and an optional error.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdType

interface DGAdListener {
    fun onAdStartLoad(dgAdType: DGAdType, dgAdMediation: String)
    fun onBidResponse(adInfo: DGAdInfo)
    fun onBidResponseFailure(adInfo: DGAdInfo)
    fun onAdLoaded(adInfo: DGAdInfo)
    fun onAdLoadFailed(unitId: String, error: String?)
    fun onAdDisplayed(adInfo: DGAdInfo)
    fun onAdHidden(adInfo: DGAdInfo)
    fun onAdDisplayFailed(adInfo: DGAdInfo)
    fun onAdClicked(adInfo: DGAdInfo)
}
