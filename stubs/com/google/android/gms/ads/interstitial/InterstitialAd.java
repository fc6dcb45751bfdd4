// Stand-in for Google Mobile Ads (ad service, not rebuilt): an AdMob interstitial. load answers as
// StubGma says; show runs showed, impression (with its paid event), (click,) dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubGma;

public class InterstitialAd {
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private boolean shown;

    /**
     * Context and request are ignored here; only the unit id decides fill.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        StubGma.load(adUnitId, new StubGma.Loaded() {
            @Override
            public void onLoaded() {
                callback.onAdLoaded(new InterstitialAd());
            }

            @Override
            public void onFailed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Nothing is drawn and the activity is ignored; without a FullScreenContentCallback no step
     * runs at all, while the real ad still shows.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback c = fullScreenContentCallback;
        if (c == null) {
            return;
        }
        if (shown) {
            StubGma.steps(() -> c.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError(1, "The ad has already been shown.")));
            return;
        }
        shown = true;
        StubGma.steps(
                c::onAdShowedFullScreenContent,
                () -> {
                    c.onAdImpression();
                    if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StubGma.paidValue());
                },
                () -> { if (StubGma.clicks()) c.onAdClicked(); },
                c::onAdDismissedFullScreenContent);
    }
}
