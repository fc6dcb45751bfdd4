/*
 * Adapts Unity Ads rewarded placements to the DGAd rewarded-video custom event, acting as both
 * load and show listener for the SDK. Loading follows the interstitial adapter: the placement id
 * comes from UnityRouter, and if the SDK is not initialized, initialization is started and
 * INTERNAL_ERROR is reported immediately, leaving the real load to a later call. mLoaded is set by
 * the load callback and cleared by show() before the SDK is asked to display, so each load permits
 * one show. On completion the reward and completion events fire only for a fully watched ad, while
 * closed is always reported.
 */
package com.melteno.tactic.owl.adapter.unity;

import android.app.Activity;
import android.content.Context;

import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class UnityRewardedVideo extends DGAdRewardedVideoCustomEvent implements IUnityAdsLoadListener, IUnityAdsShowListener {

    /**
     * Placement id used when the extras have no non-empty platform_zone_id.
     */
    public static final String DEFAULT_PLACEMENT="rewardedVideo";

    /**
     * True only between a successful load callback and the next show, load or invalidation.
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
    public void loadRewardedVideo(Context context, Listener listener, Map<String, Object> serverExtras) {
        // Reset first so a flag left from an earlier ad cannot make isReady() true during a new
        // request.
        mLoaded = false;
        mContext = context;
        setAdListener(listener);
        if(context==null){
            DGAdLog.e("context is null");
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }else {
            mPlacementId = UnityRouter.placementIdForExtras(serverExtras, DEFAULT_PLACEMENT);
            if (!UnityAds.isInitialized()) {
                IUnityAdsInitializationListener initListener = new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        DGAdLog.d("UnityRewardedVideo onInitializationComplete");
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        if (message != null) {
                            DGAdLog.e("Unity Ads failed to initialize initialize with message: %s", message);
                        }
                    }
                };
                UnityRouter.initUnityAds(serverExtras, context, initListener);
                // Initialization runs in the background while this call already fails; a later
                // load call proceeds once isInitialized() returns true.
                getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
                return;
            }

            UnityAds.load(mPlacementId, this);
        }

    }

    @Override
    public boolean isReady() {
        // Both conditions are needed: the placement id is set before the load result arrives, and
        // mLoaded only after it.
        return mPlacementId!=null && mLoaded;
    }

    @Override
    public void show() {
        if(isReady()){
            // Cleared before showing, so a second show() during this one reports
            // VIDEO_NOT_AVAILABLE instead of showing again.
            mLoaded = false;
            // mContext must be an Activity for this cast to succeed.
            UnityAds.show((Activity) mContext, mPlacementId, this);
        }else {
            DGAdLog.e("mRewardedVideo is not Ready!");
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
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
        mLoaded=true;
        if (getAdListener() != null) {
            // No ad identifier is passed on load success.
            getAdListener().onRewardedVideoLoadSuccess(null);
        }
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error,String message) {
        // A failure arriving after a success is ignored so the loaded ad is not reported as
        // failed.
        if(mLoaded){
            DGAdLog.e("UnityRewardedVideo skip onUnityAdsFailedToLoad as it's loaded!");
            return;
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
        }
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        if (getAdListener() != null) {
            // Every show error maps to VIDEO_PLAYBACK_ERROR; the Unity error and message are not
            // forwarded.
            getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoStarted();
            // Revenue is reported as zero USD at show start because no value is read from the SDK.
            getAdListener().onRevenuePaid(0,"USD");
        }
    }

    @Override
    public void onUnityAdsShowClick(String placementId) {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClicked();
        }
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // Only the COMPLETED state grants the reward (empty label, zero amount) and then reports
        // completion; any other state goes straight to closed.
        if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(state)) {
            if (getAdListener() != null) {
                getAdListener().onUserRewarded(new DGAdReward("", 0));
            }
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoCompleted();
            }
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClosed();
        }
    }
}
