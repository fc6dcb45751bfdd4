// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): what interstitial and rewarded ads
// share. show runs displayed, revenue, (reward,) hidden, one step per main-looper turn.
package com.applovin.impl;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private be ad;
    private boolean loading;

    protected FullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    protected void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * This stub stores the parameter but never reads it, while the MAX SDK hands local extra
     * parameters on to its mediation adapters.
     */
    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        if (loading || ad != null) {
            return;
        }
        loading = true;
        be.load(adUnitId, format, context, new be.LoadCallback() {
            @Override
            public void onLoaded(be loaded) {
                loading = false;
                ad = loaded;
                if (listener != null) listener.onAdLoaded(loaded);
            }

            @Override
            public void onFailed(MaxError error) {
                loading = false;
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    /**
     * Nothing is drawn on screen, unlike MAX, which opens a full-screen ad; only the listener
     * calls are made.
     */
    public void showAd() {
        final be shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        final MaxAdListener l = listener;
        be.main().post(() -> {
            if (l != null) l.onAdDisplayed(shown);
            be.main().post(() -> {
                shown.onImpression(revenueListener);
                be.main().post(() -> {
                    if (l instanceof MaxRewardedAdListener) {
                        ((MaxRewardedAdListener) l).onUserRewarded(shown, reward());
                    }
                    be.main().post(() -> {
                        if (l != null) l.onAdHidden(shown);
                    });
                });
            });
        });
    }

    protected MaxReward reward() {
        return null;
    }
}
