// Stand-in for Meta Audience Network (ad service, not rebuilt): an interstitial. show runs
// displayed, impression, (click,) dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        loaded = false;
        StubAds.load(this, listener, new Runnable() {
            @Override
            public void run() {
                loaded = !invalidated;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Only destroy sets this in this stub, whereas Audience Network also invalidates a loaded ad
     * once it expires.
     */
    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener l = listener;
        final Ad ad = this;
        StubAds.steps(
                () -> l.onInterstitialDisplayed(ad),
                () -> l.onLoggingImpression(ad),
                () -> { if (StubAds.clicks()) l.onAdClicked(ad); },
                () -> l.onInterstitialDismissed(ad));
        return true;
    }

    public void destroy() {
        invalidated = true;
        loaded = false;
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The bid payload is ignored here, unlike Audience Network, which loads the ad that won
         * the bid.
         */
        public InterstitialAdLoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
