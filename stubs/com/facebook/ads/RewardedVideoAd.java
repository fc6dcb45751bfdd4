// Stand-in for Meta Audience Network (ad service, not rebuilt): a rewarded video. show runs
// impression, (click,) completed, closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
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
     * Only destroy sets this in this stub, while Audience Network also marks a loaded ad invalid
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
        final RewardedVideoAdListener l = listener;
        final Ad ad = this;
        StubAds.steps(
                () -> l.onLoggingImpression(ad),
                () -> { if (StubAds.clicks()) l.onAdClicked(ad); },
                l::onRewardedVideoCompleted,
                l::onRewardedVideoClosed);
        return true;
    }

    public void destroy() {
        invalidated = true;
        loaded = false;
    }

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The bid payload is ignored in this stub, unlike Audience Network, which loads the ad
         * that won the bid.
         */
        public RewardedVideoAdLoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }
}
