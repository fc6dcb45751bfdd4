// Stand-in for Google Mobile Ads (ad service, not rebuilt): a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
