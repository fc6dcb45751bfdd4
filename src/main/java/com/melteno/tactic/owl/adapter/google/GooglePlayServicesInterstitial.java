/*
 * Loads and shows an AdMob interstitial, relaying SDK callbacks to the DGAdInterstitialCustomEvent
 * listener. loadInterstitial keeps the context and picks the unit id from a debug setting or the
 * extras. It then requests an ad carrying a privacy string extra. On success the ad is stored with
 * a paid-event listener and its response id is reported. showInterstitial attaches full-screen
 * callbacks and shows the ad on the stored context, which must be an Activity. The stored ad is
 * dropped after dismissal, a failed show or onInvalidate, which turns isReady false.
 */
package com.melteno.tactic.owl.adapter.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.adapter.ConvertError;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdInterstitialCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

import java.util.Map;

public class GooglePlayServicesInterstitial extends DGAdInterstitialCustomEvent {

    /**
     * Set on each load, from the debug override when present; sdkPlacementId returns it in
     * preference to the extras value.
     */
    private String mUnitId = null;
    /**
     * Non-null only between a successful load and dismissal, a failed show or invalidation;
     * isReady depends on nothing else.
     */
    private InterstitialAd mInterstitial = null;
    public static final String UNIT_ID_KEY = "platform_id";
    private static boolean sShown = false;

    @Override
    public String sdkPlacementId(Map<String, Object> extrasMap) {
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        } else if (extrasMap.containsKey(UNIT_ID_KEY)) {
            return (String) extrasMap.get(UNIT_ID_KEY);
        }
        return null;
    }

    /**
     * Stored by loadInterstitial for the later show call, which casts it to Activity.
     */
    private Context mContext;

    @Override
    public void loadInterstitial(Context context, Listener listener, Map<String, Object> extrasMap) {
        mContext = context;
        // The listener is set before validation so the configuration failure below reaches it.
        setAdListener(listener);
        if (context == null || !extrasAreValid(extrasMap)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesInterstitial context is null!");
            }
            if (!extrasAreValid(extrasMap)) {
                DGAdLog.e("GooglePlayServicesInterstitial extras invalid:%s", extrasMap.toString());
            }
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        JSONObject debugs = DataTransferStation.INSTANCE.getDebugSettings();
        // optString returns an empty string for a missing key, so no debug entry means the extras
        // unit id is used.
        String admobFsUnitId = debugs.optString("debug_owl_admob_inter_unit_id");
        if (admobFsUnitId.isEmpty()) {
            mUnitId = (String) extrasMap.get(UNIT_ID_KEY);
        }else{
            mUnitId = admobFsUnitId;
        }
        DGAdLog.d("GooglePlayServicesInterstitial load unitId=%s", mUnitId);

        Bundle extras = new Bundle();
        // The privacy string is sent on every load through the AdMob adapter's extras bundle.
        extras.putString("IABUSPrivacy_String","1YNN");
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        InterstitialAd.load(mContext, mUnitId, builder.build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DGAdLog.d("GooglePlayServicesInterstitial onAdFailedToLoad:%s unitId=%s", loadAdError, mUnitId);
                if (getAdListener() != null) {
                    getAdListener().onInterstitialFailed(ConvertError.fromAdmob(loadAdError.getCode()));
                }
            }
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The ad is stored before the listener is told, so isReady is already true when
                // onInterstitialLoaded runs.
                mInterstitial = interstitialAd;
                mInterstitial.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        if (getAdListener() != null ) {
                            // Values of unknown precision are reported as zero USD, not as the
                            // SDK's figure.
                            if (adValue.getPrecisionType() == AdValue.PrecisionType.UNKNOWN) {
                                getAdListener().onRevenuePaid(0, "USD");
                            }else {
                                // Micros are divided by 1000; for example, 2,500,000 micros
                                // reaches onRevenuePaid as 2500.0 with the SDK's currency code.
                                getAdListener().onRevenuePaid(adValue.getValueMicros()/1000.0, adValue.getCurrencyCode());
                            }
                        }
                    }
                });
                DGAdLog.d("GooglePlayServicesInterstitial onAdLoaded unitId=%s", mUnitId);
                if (getAdListener() != null) {
                    // The loaded ad's response id is passed as the load result.
                    getAdListener().onInterstitialLoaded(interstitialAd.getResponseInfo().getResponseId());
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // True from load success until dismissal, a failed show or invalidation.
        return mInterstitial != null;
    }

    @Override
    public void showInterstitial() {
        if(isReady()){
            // Callbacks are attached at show time, so each show installs a fresh set bound to the
            // current listener.
            mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitial = null;
                    DGAdLog.d("GooglePlayServicesInterstitial onAdDismissedFullScreenContent unitId=%s", mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onInterstitialDismissed();
                    }
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    DGAdLog.e("GooglePlayServicesInterstitial onAdFailedToShowFullScreenContent unitId=%s", mUnitId);
                    if (getAdListener() != null) {
                        // A failed show is reported as a dismissal, with no separate error code.
                        getAdListener().onInterstitialDismissed();
                    }
                    mInterstitial = null;
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    DGAdLog.d("GooglePlayServicesInterstitial onAdShowedFullScreenContent unitId=%s", mUnitId);
                    sShown = true;
                    if (getAdListener() != null) {
                        getAdListener().onInterstitialShown();
                    }
                }
                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    DGAdLog.d("GooglePlayServicesInterstitial onAdImpression unitId=%s", mUnitId);
                }
                @Override
                public void onAdClicked() {
                    // Called when the ad is clicked.
                    DGAdLog.d("GooglePlayServicesInterstitial onAdClicked unitId=%s", mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onInterstitialClicked();
                    }
                }
            });
            // The cast requires the context passed to loadInterstitial to be an Activity,
            // otherwise a ClassCastException is thrown here.
            mInterstitial.show((Activity) mContext);
        } else {
            DGAdLog.e("GooglePlayServicesInterstitial is not Ready!");
            if(getAdListener() != null){
                // When nothing is loaded, the caller is told the interstitial was dismissed, not
                // given an error.
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    /**
     * Helpers
     */
    private boolean extrasAreValid(Map<String, Object> extrasMap) {
        // Only the unit id key is required.
        return extrasMap.containsKey(UNIT_ID_KEY);

    }

    @Override
    public void onInvalidate() {
        setAdListener(null);
        if (mInterstitial != null) {
            // Clearing the callback stops an ad that is showing from reporting to this event after
            // invalidation.
            mInterstitial.setFullScreenContentCallback(null);
            mInterstitial = null;
        }
    }
}
