package com.melteno.tactic.owl.base.listener;

import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.placement.DGAdPlacement;

/**
 * Placement lifecycle callbacks. Most carry the placement and its DGAdInfo. The refresh callbacks
 * pass only a placement id string. onAdStartLoad has no placement at all, only the ad type and
 * mediation.
 */
public interface DGAdPlacementListener {

    void onRewardedVideoStarted(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementLoaded(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementDisplayed(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementHidden(DGAdPlacement placement, DGAdInfo adInfo);

    void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementDisplayFailed(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementLoadFailed(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementClicked(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementRevenuePaid(DGAdPlacement placement, DGAdInfo adInfo);

    void onPlacementRefreshed(DGAdPlacement placement, String placementId);

    void onUserRewarded(DGAdPlacement placement, DGAdInfo adInfo, DGAdReward reward);

    void onPlacementDidFailToRefresh(DGAdPlacement placement, String placementId);

    void onAdStartLoad(DGAdType adType, String mediation);
}
