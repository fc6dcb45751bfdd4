// Stand-in for Google Mobile Ads (ad service, not rebuilt): an AdMob interstitial.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    private OnPaidEventListener onPaidEventListener;

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }
}
