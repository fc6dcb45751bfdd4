/*
 * Adapts Unity Ads interstitial placements to the DGAd interstitial custom event, registering
 * itself as both the load and show listener. loadInterstitial resolves the placement id through
 * UnityRouter; when the SDK is not initialized yet it starts initialization and reports
 * INTERNAL_ERROR at once instead of loading, so a later load call makes the actual request.
 * mLoaded records whether a loaded ad is waiting: the load callback sets it, and it is cleared at
 * the start of each load, on show completion and on invalidation. Show failures and attempts to
 * show before an ad is ready both end in onInterstitialDismissed.
 */
package com.melteno.tactic.owl.adapter.unity;

import android.app.Activity;
import android.content.Context;

import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdInterstitialCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class UnityInterstitial extends DGAdInterstitialCustomEvent implements IUnityAdsLoadListener, IUnityAdsShowListener {

    /**
     * Placement id used when the extras have no non-empty platform_zone_id.
     */
    public static final String DEFAULT_PLACEMENT="video";

    /**
     * Set only by the SDK load callback, so isReady() stays false between a load request and its
     * result.
     */
    private boolean mLoaded = false;
    private String mPlacementId=null;
    private Context mContext = null;

    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        // After a load the resolved placement id is reported; before one, the same lookup that
        // load uses is applied to the given extras.
        if(mPlacementId!=null && !mPlacementId.isEmpty()){
            return mPlacementId;
        }
        return UnityRouter.placementIdForExtras(serverExtras, DEFAULT_PLACEMENT);
    }

    @Override
    public void loadInterstitial(Context context, Listener listener, Map<String, Object> serverExtras) {
        // Reset first so a flag left from an earlier ad cannot make isReady() true during a new
        // request.
        mLoaded = false;
        mContext = context;
        setAdListener(listener);
        if(context==null){
            DGAdLog.e("context is null");
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }else {
            mPlacementId = UnityRouter.placementIdForExtras(serverExtras, DEFAULT_PLACEMENT);
            if (!UnityAds.isInitialized()) {
                IUnityAdsInitializationListener initListener = new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        DGAdLog.d("UnityInterstitial onInitializationComplete");
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        if (message != null) {
                            DGAdLog.e("Unity Ads failed to initialize initialize with message: %s", message);
                        }
                    }
                };
                UnityRouter.initUnityAds(serverExtras, context, initListener);
                // The load is not queued behind initialization; the caller gets a failure and must
                // call load again, which reaches UnityAds.load once isInitialized() returns true.
                getAdListener().onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                return;
            }
            // The outcome comes back through onUnityAdsAdLoaded or onUnityAdsFailedToLoad on this
            // object.
            UnityAds.load(mPlacementId, this);
        }

    }

    @Override
    public boolean isReady() {
        return mPlacementId!=null && mLoaded;
    }

    @Override
    public void showInterstitial() {
        if(isReady()){
            DGAdLog.d("UnityInterstitial showInterstitial:%s",mPlacementId);
            // mContext must be an Activity for this cast to succeed.
            UnityAds.show((Activity) mContext, mPlacementId, this);
        }else {
            DGAdLog.e("Attempted to show Unity interstitial video before it was available.");
            if (getAdListener() != null) {
                // A show attempt without a ready ad is reported as dismissed, so the caller's show
                // flow still reaches an end.
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        mLoaded = false;
        mContext = null;
        setAdListener(null);
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        mLoaded = true;
        if (getAdListener() != null) {
            // No ad identifier is passed on load success.
            getAdListener().onInterstitialLoaded(null);
        }
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error,String message) {
        // A failure arriving after a success is ignored so the already loaded ad stays usable.
        if(mLoaded){
            DGAdLog.e("UnityInterstitial skip onUnityAdsFailedToLoad as it's loaded!");
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onInterstitialFailed(DGAdErrorCode.NO_FILL);
        }
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        if (getAdListener() != null) {
            getAdListener().onInterstitialDismissed();
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        if (getAdListener() != null) {
            getAdListener().onInterstitialShown();
            // Revenue is reported as zero USD at show start because no value is read from the SDK.
            getAdListener().onRevenuePaid(0,"USD");
        }
    }

    @Override
    public void onUnityAdsShowClick(String placementId) {
        if (getAdListener() != null) {
            getAdListener().onInterstitialClicked();
        }
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // Clearing here means each successful load allows one show.
        mLoaded = false;
        if (getAdListener() != null) {
            getAdListener().onInterstitialDismissed();
        }
    }
}
