// Stand-in for AppLovin's Google Ad Manager adapter (ad service, not rebuilt): holds the AdMob ad it loaded in
// the private fields that GoogleAdManagerHelper reads, and reports each impression's paid value through it.
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class GoogleAdManagerMediationAdapter extends MediationAdapterBase {
    private AdManagerAdView adView;
    private NativeAd nativeAd;
    private AdManagerInterstitialAd interstitialAd;
    private RewardedAd rewardedAd;

    public GoogleAdManagerMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener listener) {
        listener.onCompletion(InitializationStatus.DOES_NOT_APPLY, null);
    }

    /**
     * Fixed text here and in getAdapterVersion, unlike the real adapter, which reports the Google
     * Mobile Ads SDK version it runs with.
     */
    @Override
    public String getSdkVersion() {
        return "stand-in";
    }

    @Override
    public String getAdapterVersion() {
        return "stand-in";
    }

    @Override
    public void onDestroy() {
        adView = null;
        nativeAd = null;
        interstitialAd = null;
        rewardedAd = null;
    }

    @Override
    public void load(MaxAdFormat format, boolean isNative, Context context) {
        if (isNative) {
            nativeAd = new NativeAd();
        } else if (format == MaxAdFormat.INTERSTITIAL) {
            interstitialAd = new AdManagerInterstitialAd();
        } else if (format == MaxAdFormat.REWARDED) {
            rewardedAd = new RewardedAd();
        } else {
            adView = new AdManagerAdView(context);
        }
    }

    @Override
    public void onImpression(double revenue) {
        OnPaidEventListener listener = nativeAd != null ? nativeAd.getOnPaidEventListener()
                : interstitialAd != null ? interstitialAd.getOnPaidEventListener()
                : rewardedAd != null ? rewardedAd.getOnPaidEventListener()
                : adView != null ? adView.getOnPaidEventListener() : null;
        if (listener != null) {
            listener.onPaidEvent(new AdValue("USD", Math.round(revenue * 1_000_000)));
        }
    }
}
