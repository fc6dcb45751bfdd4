/*
 * Loads and shows Facebook Audience Network interstitials for the DG custom event layer.
 * loadInterstitial checks the extras, picks a placement id, initializes the SDK through AdSupports
 * and loads a new InterstitialAd, with the bid payload when one is given. This class is the ad's
 * listener and forwards SDK events to the custom event listener. A successful load starts a
 * 45-minute expiration timer on DGAdHandler that reports onInterstitialExpired, unless showing the
 * ad, an error or onInvalidate cancels it first.
 */
package com.melteno.tactic.owl.adapter.facebook;

import android.content.Context;

import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.adapter.AdSupports;
import com.melteno.tactic.owl.adapter.ConvertError;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdInterstitialCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Map;

/**
 * Facebook Interstitial
 */
public class FacebookInterstitial extends DGAdInterstitialCustomEvent implements InterstitialAdListener {

    /**
     * 45 * 60 * 1000 gives 2,700,000 milliseconds, which is 45 minutes counted from onAdLoaded.
     */
    private static final int EXPIRATION_MILLIS = 45 * 60 * 1000;
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;

    private InterstitialAd mInterstitial = null;
    private Runnable mAdExpiration = null;
    private static boolean sShown = false;

    private boolean extrasAreValid(Map<String, Object> extras) {
        return  extras.containsKey(PLACEMENT_ID_KEY);
    }

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        if ((mPlacementId != null) && (!mPlacementId.isEmpty())) {
            return mPlacementId;
        }

        if (extras.containsKey(PLACEMENT_ID_KEY)) {
            return (String) extras.get(PLACEMENT_ID_KEY);
        }

        return null;
    }

    @Override
    public void loadInterstitial(Context context, Listener listener, Map<String, Object> extras) {
        setAdListener(listener);

        if ((context == null) || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("FacebookInterstitial context is null!");
            }

            if (! extrasAreValid(extras)) {
                DGAdLog.e("FacebookInterstitial extras invalid:%s", extras.toString());
            }

            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String adm = (String) extras.get("bid_payload");
        //插屏广告ID
        String inter_unit_id = DataTransferStation.INSTANCE.getDebugSettings().optString("debug_owl_facebook_inter_unit_id");
        if (inter_unit_id.isEmpty()) {
            mPlacementId = (String) extras.get(PLACEMENT_ID_KEY);
        } else {
            mPlacementId = inter_unit_id;
        }

        AdSupports.checkFacebookInit(context);
        // Any earlier ad is destroyed before a new one is built, so each instance holds one
        // InterstitialAd at a time.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        mInterstitial = new InterstitialAd(context, mPlacementId);
        DGAdLog.d("FacebookInterstitial placementId=%s", mInterstitial.getPlacementId());

        if (adm == null) {
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = mInterstitial.buildLoadAdConfig().withAdListener(this).build();
            mInterstitial.loadAd(loadAdConfig);
        } else {
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = mInterstitial.buildLoadAdConfig().withAdListener(this).withBid(adm).build();
            mInterstitial.loadAd(loadAdConfig);
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when an ad exists, has finished loading and has not been invalidated by the
        // SDK.
        return (mInterstitial != null) &&
                (mInterstitial.isAdLoaded()) &&
                (!mInterstitial.isAdInvalidated());
    }

    @Override
    public void showInterstitial() {
        // The timer is cancelled after show so that a displayed ad is not later reported as
        // expired.
        if (isReady()) {
            mInterstitial.show();
            cancelExpirationTimer();
        } else {
            if (mInterstitial == null) {
                DGAdLog.e("FacebookInterstitial mInterstitial is null!");
            } else {
                DGAdLog.e("FacebookInterstitial is not loaded or invalidated!");
            }
            // When nothing can be shown, the caller still receives onInterstitialDismissed, so the
            // show attempt ends with a callback rather than none.
            if (getAdListener() != null) {
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared first, so any timer or SDK callback that still runs finds no
        // listener and does nothing.
        setAdListener(null);
        cancelExpirationTimer();

        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    private void startExpirationTimer() {
        // Cancelling first keeps at most one pending expiration, so a second load restarts the
        // 45-minute window instead of adding a second timer.
        cancelExpirationTimer();

        mAdExpiration = new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null) {
                    getAdListener().onInterstitialExpired();
                }
            }
        };

        // Posts to the main thread after EXPIRATION_MILLIS; the runnable reads getAdListener only
        // when it fires, so a listener cleared by then gets nothing.
        DGAdHandler.INSTANCE.postInMain(mAdExpiration, EXPIRATION_MILLIS);
    }

    private void cancelExpirationTimer() {
        if (mAdExpiration != null) {
            DGAdHandler.INSTANCE.cancelRunnable(mAdExpiration);
            mAdExpiration = null;
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        cancelExpirationTimer();
        sShown = true;

        if (getAdListener() != null) {
            getAdListener().onInterstitialShown();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (getAdListener() != null) {
            getAdListener().onInterstitialDismissed();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // An error also cancels any pending expiration, so a failed ad is not reported as expired
        // afterward.
        cancelExpirationTimer();

        if (getAdListener() != null) {
            getAdListener().onInterstitialFailed(ConvertError.fromFacebook(adError.getErrorCode()));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The timer starts before the loaded callback, so the 45-minute window counts from the
        // SDK's load.
        startExpirationTimer();

        if (getAdListener() != null) {
            getAdListener().onInterstitialLoaded(null);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (getAdListener() != null) {
            getAdListener().onInterstitialClicked();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if (getAdListener() != null) {
            // Each logged impression is reported as revenue of 0.00 in USD, a fixed amount set
            // here.
            getAdListener().onRevenuePaid(0.00, "USD");
        }
    }
}
