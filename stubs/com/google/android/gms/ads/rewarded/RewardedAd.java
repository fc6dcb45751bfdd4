// Stand-in for Google Mobile Ads (ad service, not rebuilt): a rewarded ad. load answers as StubGma
// says; show runs showed, impression (with its paid event), (click,) reward (1 "coins"), dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubGma;

public class RewardedAd {
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        StubGma.load(adUnitId, new StubGma.Loaded() {
            @Override
            public void onLoaded() {
                callback.onAdLoaded(new RewardedAd());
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
     * Nothing is drawn and the activity is ignored; without a FullScreenContentCallback neither
     * the steps nor the reward run, while the real ad still shows.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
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
                () -> rewardListener.onUserEarnedReward(new RewardItem() {
                    // Reward type and amount are fixed here; real ones come from the ad unit's
                    // settings.
                    public String getType() { return "coins"; }
                    public int getAmount() { return 1; }
                }),
                c::onAdDismissedFullScreenContent);
    }
}
