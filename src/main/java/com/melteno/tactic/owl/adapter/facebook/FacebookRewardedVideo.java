/*
 * Wraps a Facebook Audience Network rewarded video as a DGAdRewardedVideoCustomEvent and forwards
 * SDK callbacks to the listener held by the base class. loadRewardedVideo builds a fresh
 * RewardedVideoAd with this object as its listener. onAdLoaded then starts a main-thread expiry
 * timer, which show, onLoggingImpression, onError and onInvalidate cancel. mIsPlaying is set by
 * show and cleared on close, completion or error, and it decides whether an SDK error counts as a
 * playback error or a load failure. closeCallbackFired stops onRewardedVideoActivityDestroyed from
 * reporting a close that onRewardedVideoClosed already reported. Callers load, check isReady,
 * show, and call onInvalidate to release the ad and listener.
 */
package com.melteno.tactic.owl.adapter.facebook;

import android.content.Context;

import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.adapter.AdSupports;
import com.melteno.tactic.owl.adapter.ConvertError;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

import org.json.JSONObject;

import java.util.Map;

public class FacebookRewardedVideo extends DGAdRewardedVideoCustomEvent implements RewardedVideoAdExtendedListener {

    /**
     * True from show until close, completion or an error; onError reads it to tell playback errors
     * from load failures.
     */
    private boolean mIsPlaying = false;
    /**
     * Each show resets it to false and onRewardedVideoClosed sets it, so the activity-destroyed
     * callback reports a close only when none was reported since the last show.
     */
    private boolean closeCallbackFired = false;//防止重复回调
    
    private String mPlacementId = null;
    private RewardedVideoAd mRewardedVideo = null;
    /**
     * The pending expiry task posted by startExpirationTimer, or null when none is scheduled; it
     * is kept so it can be cancelled by reference.
     */
    private Runnable mAdExpiration = null;
    private static boolean sShown = false;

    /*
     * Key used in the server parameters map to identify the instance.
     */
    private static final String PLACEMENT_ID_KEY = "platform_placement_id";
    /**
     * 45 * 60 * 1000 = 2,700,000 ms, the delay handed to postInMain.
     */
    private static final int EXPIRATION_MILLIS = 45 * 60 * 1000;// minutes*seconds*millis
    
    @Override
    public String sdkPlacementId(Map<String, Object> extrasMap) {
        // Returns the id chosen by the last load, which may be the debug override, before falling
        // back to the raw extras value; null when neither exists.
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        } else if (extrasMap.containsKey(PLACEMENT_ID_KEY)) {
            return (String) extrasMap.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadRewardedVideo(Context context, Listener listener, Map<String, Object> extrasMap) {
        // The listener is stored before validation so the configuration failure below reaches the
        // caller.
        setAdListener(listener);
        if (context == null || !extrasAreValid(extrasMap) ) {
            if (context == null) {
                DGAdLog.e("FacebookRewardedVideo context is null!");
            }
            if (!extrasAreValid(extrasMap)){
                DGAdLog.e("FacebookRewardedVideo extras invalid:%s",extrasMap.toString());
            }
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        //parse bid payload for bidding.
        String bidPayload = (String)extrasMap.get("bid_payload");

        JSONObject debugs = DataTransferStation.INSTANCE.getDebugSettings();
        // optString yields an empty string when the key is absent, so no debug entry means the
        // extras placement id is used.
        String debugUnitId = debugs.optString("debug_owl_facebook_reward_unit_id");
        if (debugUnitId.isEmpty()) {
            mPlacementId = (String) extrasMap.get(PLACEMENT_ID_KEY);
        }else{
            mPlacementId = debugUnitId;
        }

        AdSupports.checkFacebookInit(context);
        // Any earlier ad is destroyed first, so a reload never leaves the old instance registered
        // with this listener.
        if(mRewardedVideo != null){
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
        mRewardedVideo = new RewardedVideoAd(context,mPlacementId);
        DGAdLog.d("FacebookRewardedVideo loadAd:%s", mRewardedVideo.getPlacementId());
        // Cleared so an error from this fresh load is reported as a load failure, not a playback
        // error.
        mIsPlaying = false;

        // Both branches register this object as the ad listener; only the bid payload differs.
        if(bidPayload == null){
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = mRewardedVideo.buildLoadAdConfig()
                    .withAdListener(this)
                    .build();
            mRewardedVideo.loadAd(loadAdConfig);
        } else {
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = mRewardedVideo.buildLoadAdConfig()
                    .withAdListener(this)
                    .withBid(bidPayload)
                    .build();
            mRewardedVideo.loadAd(loadAdConfig);
        }
    }

    private boolean extrasAreValid(Map<String, Object> extrasMap) {
        // Only the placement id is required; bid_payload is optional.
        return extrasMap.containsKey(PLACEMENT_ID_KEY);
    }

    @Override
    public boolean isReady() {
        // A loaded but invalidated ad counts as not ready, so show reports VIDEO_NOT_AVAILABLE for
        // it instead of calling the SDK.
        return mRewardedVideo != null && mRewardedVideo.isAdLoaded() && !mRewardedVideo.isAdInvalidated();
    }

    @Override
    public void show() {
        if(isReady()){
            DGAdLog.d("FacebookRewardedVideo show():%s",mPlacementId);
            // Set before the SDK show call so an error raised during playback goes to
            // onRewardedVideoPlaybackError.
            mIsPlaying = true;
            closeCallbackFired = false;
            mRewardedVideo.show();
            // Once the ad is shown, the expiry report no longer applies to it.
            cancelExpirationTimer();
        }else{
            if(mRewardedVideo == null){
                DGAdLog.e("FacebookRewardedVideo mRewardedVideo is null!");
            }else {
                DGAdLog.e("FacebookRewardedVideo is not Ready or invalidated!");
            }
            if (getAdListener() != null){
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared first; every callback here checks for null, so nothing is
        // reported after invalidation.
        setAdListener(null);
        cancelExpirationTimer();
        if(mRewardedVideo != null){
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
    }

    /**
     * Helper methods for runnable expiration task.
     */
    private void startExpirationTimer() {
        // Cancelling first keeps at most one expiry task pending per instance.
        cancelExpirationTimer();

        mAdExpiration = new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null) {
                    // Runs on the main thread after EXPIRATION_MILLIS unless show, an impression,
                    // an error or invalidation cancels it first.
                    getAdListener().onRewardedVideoExpired();
                }
            }
        };

        // Report the loaded ad as expired 45 minutes after loading.
        DGAdHandler.INSTANCE.postInMain(mAdExpiration, EXPIRATION_MILLIS);
    }

    private void cancelExpirationTimer() {
        if (mAdExpiration != null) {
            DGAdHandler.INSTANCE.cancelRunnable(mAdExpiration);
            mAdExpiration = null;
        }
    }

    //RewardedVideo Listener
    @Override
    public void onRewardedVideoActivityDestroyed() {
        // Reports a close only when the activity is torn down without onRewardedVideoClosed having
        // run since the last show.
        if(!closeCallbackFired){
            onRewardedVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        DGAdLog.d("FacebookRewardedVideo onRewardedVideoClosed:%s",mPlacementId);
        mIsPlaying = false;
        closeCallbackFired = true;//防止重复执行closeCbk
        if(getAdListener() != null){
            getAdListener().onRewardedVideoClosed();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The same mIsPlaying split picks both the log level and which listener method gets the
        // error.
        if (mIsPlaying) {
            DGAdLog.e("FacebookRewardedVideo playing onError(%d):%s", error.getErrorCode(), mPlacementId);
        }else {
            DGAdLog.d("FacebookRewardedVideo onError(%d):%s", error.getErrorCode(), mPlacementId);
        }
        cancelExpirationTimer();

        if(mIsPlaying){
            if (getAdListener() != null){
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        } else {
            if (getAdListener() != null) {
                // Load errors are mapped to a DGAdErrorCode by ConvertError, while playback errors
                // always use VIDEO_PLAYBACK_ERROR.
                getAdListener().onRewardedVideoLoadFailure(ConvertError.fromFacebook(error.getErrorCode()));
            }
        }
        // Reset so a later error is treated as a load failure.
        mIsPlaying = false;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Expiry timing starts when the ad finishes loading, not when the load was requested.
        startExpirationTimer();
        if (getAdListener() != null) {
            // Load success carries no extra data.
            getAdListener().onRewardedVideoLoadSuccess(null);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoClicked();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        mIsPlaying = false;
        if (getAdListener() != null) {
            // The reward is reported with a fixed DGAdReward, always before
            // onRewardedVideoCompleted.
            getAdListener().onUserRewarded(new DGAdReward("",0));
        }
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoCompleted();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        DGAdLog.d("FacebookRewardedVideo onLoggingImpression:%s",mPlacementId);
        // The impression means the ad is in use, so the pending expiry report is dropped.
        cancelExpirationTimer();
        sShown = true;
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoStarted();
            // Revenue is reported as zero USD on every impression; no value is read from the SDK.
            getAdListener().onRevenuePaid(0, "USD");
        }
    }


}
