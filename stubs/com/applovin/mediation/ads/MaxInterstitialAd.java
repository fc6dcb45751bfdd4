// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): an interstitial ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, activity.getApplicationContext());
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
