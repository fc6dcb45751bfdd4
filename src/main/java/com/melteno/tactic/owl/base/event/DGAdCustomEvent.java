/*
 * Common base for the banner, interstitial and rewarded-video adapters. Only sdkPlacementId and
 * onInvalidate must be written. The bidding hooks default to no bid, win and loss notices that do
 * nothing, and never expired.
 */
package com.melteno.tactic.owl.base.event;

import com.melteno.tactic.owl.base.bidding.DGAdBid;
import com.melteno.tactic.owl.base.bidding.DGAdBidResult;

import java.util.Map;

public abstract class DGAdCustomEvent {

    public abstract String sdkPlacementId(Map<String, Object> data);

    public DGAdBid getBid() {
        return null;
    }

    public void notifyWin(DGAdBidResult result) {}
    public void notifyLoss(DGAdBidResult result) {}

    public boolean isExpired() { return false; }

    public abstract void onInvalidate();
}
