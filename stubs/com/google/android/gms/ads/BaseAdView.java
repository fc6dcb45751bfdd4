// Stand-in for Google Mobile Ads (ad service, not rebuilt): what the banner views share. loadAd
// answers as StubGma says: loaded then impression (with its paid event), or failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    private OnPaidEventListener onPaidEventListener;
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * This stub ignores the request and its extras, unlike Google Mobile Ads, which sends them.
     */
    public void loadAd(AdRequest request) {
        StubGma.load(adUnitId, new StubGma.Loaded() {
            @Override
            public void onLoaded() {
                if (adListener == null) return;
                adListener.onAdLoaded();
                StubGma.steps(() -> {
                    if (adListener != null) adListener.onAdImpression();
                    if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StubGma.paidValue());
                });
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            }
        });
    }

    /**
     * Here only the listener is dropped; the real destroy also frees the ad.
     */
    public void destroy() {
        adListener = null;
    }
}
