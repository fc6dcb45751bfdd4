// Stand-in for Google Mobile Ads (ad service, not rebuilt): a rewarded ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.OnPaidEventListener;

public class RewardedAd {
    private OnPaidEventListener onPaidEventListener;

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }
}
