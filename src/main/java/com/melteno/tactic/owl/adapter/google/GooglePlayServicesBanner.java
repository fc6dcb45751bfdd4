/*
 * Loads an AdMob banner into an AdView and forwards its events to the
 * DGAdBannerCustomEventListener set by loadBanner. loadBanner validates the extras and reads the
 * unit id and requested size. It then picks either the medium rectangle or a shared adaptive
 * anchored size and discards any previous AdView. Finally it builds a new view with a listener and
 * requests an ad carrying a privacy string extra. Loads reach onBannerLoaded with the view,
 * failures arrive as converted error codes, impressions go to onBannerImpression, and ad opening
 * goes to onBannerClicked. onInvalidate clears the unit id and listener and destroys the view.
 */
package com.melteno.tactic.owl.adapter.google;

import android.content.Context;
import android.os.Bundle;

import com.melteno.tactic.owl.adapter.ConvertError;
import com.melteno.tactic.owl.base.common.DGAdDips;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdBannerCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Map;

public class GooglePlayServicesBanner extends DGAdBannerCustomEvent {

    // Adaptive banner size, computed once.
    private static AdSize sAdSize;
    
    /**
     * Set by loadBanner and cleared by onInvalidate; sdkPlacementId prefers it over the extras
     * value.
     */
    private String mUnitId = null;
    private AdView mAdView = null;
    public static final String UNIT_ID_KEY = "platform_id";

    @Override
    public String sdkPlacementId(Map<String, Object> extrasMap) {
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        } else if (extrasMap.containsKey(UNIT_ID_KEY)) {
            return (String) extrasMap.get(UNIT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadBanner(Context context,DGAdBannerCustomEventListener bannerListener,Map<String, Object> extrasMap) {
        
        // The listener is set before the checks so configuration failures are reported to it.
        setAdListener(bannerListener);
        // Check whether your class has all the information it needs to load an ad.
        if(context == null || !extrasAreValid(extrasMap)){
            if (context == null){
                DGAdLog.e("GooglePlayServicesBanner context is null!");
            }
            if(!extrasAreValid(extrasMap)){
                DGAdLog.e("GooglePlayServicesBanner extras invalid:%s",extrasMap.toString());
            }
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mUnitId = (String)extrasMap.get(UNIT_ID_KEY);
        // The casts unbox the map values, so adWidth and adHeight must be stored as Integer;
        // extrasAreValid only confirms that the keys exist.
        int adWidth = (int)extrasMap.get("adWidth");
        int adHeight = (int)extrasMap.get("adHeight");
        // Use the passed in custom event data to determine the size of the ad to be loaded.
        AdSize adSize = calculateAdSize(context, adWidth, adHeight);
        if(adSize == null){
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Any previous view is detached, removed and destroyed before the new one replaces it.
        cleanAdView();
        mAdView = new AdView(context);
        mAdView.setAdUnitId(mUnitId);
        DGAdLog.d("GooglePlayServicesBanner unitId=%s",mAdView.getAdUnitId());
        mAdView.setAdSize(adSize);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Clicks are only logged here; the click report to the listener comes from
                // onAdOpened.
                DGAdLog.d("GooglePlayServicesBanner onAdClicked");
            }
            @Override
            public void onAdImpression() {
                DGAdLog.d("GooglePlayServicesBanner onAdImpression");
                if (getAdListener() != null) {
                    getAdListener().onBannerImpression();
                }
            }
            @Override
            public void onAdClosed() {
                DGAdLog.v("GooglePlayServicesBanner onAdClosed");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                DGAdLog.v("GooglePlayServicesBanner onAdFailedToLoad:%s",error);
                if (getAdListener() != null) {
                    getAdListener().onBannerFailed(ConvertError.fromAdmob(error.getCode()));
                }
            }
            @Override
            public void onAdOpened() {
                DGAdLog.v("GooglePlayServicesBanner onAdOpened");
                if (getAdListener() != null) {
                    // Opening the ad is what the caller receives as a click.
                    getAdListener().onBannerClicked();
                }
            }
            @Override
            public void onAdLoaded() {
                DGAdLog.v("GooglePlayServicesBanner onAdLoaded");
                if (getAdListener() != null) {
                    // The loaded AdView itself is handed over for the caller to place on screen.
                    getAdListener().onBannerLoaded(mAdView);
                }
            }
        });

        try {
            DGAdLog.v("GooglePlayServicesBanner loadAd");
            Bundle extras = new Bundle();
            // The privacy string reaches the AdMob adapter through a network extras bundle on
            // every request.
            extras.putString("IABUSPrivacy_String","1YNN");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            mAdView.loadAd(builder.build());
        } catch (NoClassDefFoundError e) {
            // Make sure to add Google Play Services to your application.
            getAdListener().onBannerFailed(DGAdErrorCode.NO_FILL);
        }
    }

    /**
     * Helpers
     */
    private boolean extrasAreValid(Map<String, Object> extrasMap) {
        // Ensure that the parameters this custom event uses to load an ad have been included in the
        // extrasMap parameter.
        return (extrasMap.containsKey(UNIT_ID_KEY)
                && extrasMap.containsKey("adWidth")
                && extrasMap.containsKey("adHeight"));

    }

    private AdSize calculateAdSize(Context context, int width, int height){
        AdSize size = null;
        // Only an exact 300 by 250 request selects MEDIUM_RECTANGLE; for example, 320 by 50 falls
        // through to the adaptive size.
        if(width == AdSize.MEDIUM_RECTANGLE.getWidth() && height == AdSize.MEDIUM_RECTANGLE.getHeight()){//Rectangle
            size = AdSize.MEDIUM_RECTANGLE;
        } else {// BANNER etc
            if(sAdSize == null){
                // The smaller screen dimension is used so the width fits in portrait; a 411 by 891
                // dip screen gives 411 whichever way it is held.
                int adaptiveWidth = Math.min(DGAdDips.screenWidthAsIntDips(context),DGAdDips.screenHeightAsIntDips(context));
                sAdSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context, adaptiveWidth);
            }
            size = sAdSize;
        }
        return size;
    }

    private void cleanAdView(){
        if(mAdView != null){
            // The listener is removed first so the discarded view can no longer report to this
            // event.
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onInvalidate() {
        // After invalidation, sdkPlacementId falls back to the extras map.
        mUnitId = null;
        setAdListener(null);
        cleanAdView();
    }
}
