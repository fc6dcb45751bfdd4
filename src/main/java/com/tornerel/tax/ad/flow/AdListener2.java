/*
 * Callback base for ad lifecycle events in which every method is an empty no-op, so a subclass
 * overrides only the events it needs. BaseAdLoader.load installs a plain instance when no listener
 * was set, and events sent to that instance are dropped.
 */
package com.tornerel.tax.ad.flow;

import com.tornerel.tax.api.TorneRelAdError;

public class AdListener2 {
    public void onAdLoaded() {

    }

    public void onAdLoadFailed(TorneRelAdError error) {

    }

    public void onAdImpression() {

    }

    public void onAdClicked() {

    }

    public void onAdClosed() {

    }

    public void onAdVideoStart() {

    }

    public void onAdVideoEnd() {

    }

    public void onAdReward() {

    }

    public void onAdRewardFailed() {

    }
}
