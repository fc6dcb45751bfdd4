// Stand-in for Meta Audience Network (ad service, not rebuilt): extended rewarded callbacks.
package com.facebook.ads;

public interface RewardedVideoAdExtendedListener extends RewardedVideoAdListener {
    void onRewardedVideoActivityDestroyed();
}
