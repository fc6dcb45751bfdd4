/*
 * Adapts a Google Mobile Ads rewarded ad to the DGAd rewarded-video custom event contract.
 * loadRewardedVideo checks the context and server extras, picks the ad unit id (a non-empty debug
 * setting overrides the server value) and starts an asynchronous load. The load callback stores
 * the RewardedAd and forwards success, failure and paid-revenue events to the listener. show()
 * attaches a full-screen callback that maps SDK lifecycle events onto listener calls and then
 * displays the ad. Dismissal, a show failure or onInvalidate drop the stored ad, so isReady() is
 * false after any of them until the next successful load.
 */
package com.melteno.tactic.owl.adapter.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.adapter.ConvertError;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

public class GooglePlayServicesRewardedVideo extends DGAdRewardedVideoCustomEvent {

    /**
     * Key in the server extras map whose String value is the ad unit id.
     */
    public static final String UNIT_ID_KEY = "platform_id";

    private static boolean sShown = false;

    /**
     * Context from the last load; show() casts it to Activity and onInvalidate clears it.
     */
    private Context mContext=null;
    /**
     * Unit id used by the last load, which may be the debug override rather than the server value.
     */
    private String mUnitId=null;
    /**
     * Loaded ad; non-null means ready to show, and show failure, dismissal and invalidation all
     * set it back to null.
     */
    private RewardedAd mRewardedAd = null;

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        // Once a load has set the unit id it wins over the extras, so a debug override is what
        // gets reported; null is returned when neither source has an id.
        if(mUnitId!=null && !mUnitId.isEmpty()){
            return mUnitId;
        }
        if(extras.containsKey(UNIT_ID_KEY)){
            return (String) extras.get(UNIT_ID_KEY);
        }
        return null;
    }

    /**
     * Only checks that the key is present; a null or empty value still passes and is handed to the
     * SDK.
     */
    private boolean extrasAreValid(Map<String,Object> extras){
        return extras.containsKey(UNIT_ID_KEY);
    }

    @Override
    public void loadRewardedVideo(Context context, Listener listener, Map<String, Object> serverExtras) {
        mContext = context;
        // The listener is stored before validation so the configuration failure below can reach
        // it.
        setAdListener(listener);
        // Both problems are checked and logged separately, then a single
        // ADAPTER_CONFIGURATION_ERROR is reported and no SDK request is made.
        if(mContext== null || !extrasAreValid(serverExtras)){
            if(mContext==null){
                DGAdLog.e("GooglePlayServicesRewardedVideo context is null!");
            }
            if(!extrasAreValid(serverExtras)){
                DGAdLog.e("GooglePlayServicesRewardedVideo extras invalid:%s",serverExtras.toString());
            }
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }else {
            // A non-empty debug unit id takes precedence, e.g. server "A" with debug "B" loads
            // "B"; an empty debug value falls back to the server id.
            String owlPlacementId = DataTransferStation.INSTANCE.getDebugSettings().optString("debug_owl_admob_reward_unit_id");
            if(owlPlacementId.isEmpty()){
                mUnitId = (String) serverExtras.get(UNIT_ID_KEY);
            }else {
                mUnitId=owlPlacementId;
            }
            DGAdLog.d("GooglePlayServicesRewardedVideo load unitId=%s",mUnitId);

            // The network extras bundle passes this fixed privacy string to the AdMob adapter with
            // every request built here.
            Bundle extras = new Bundle();
            extras.putString("IABUSPrivacy_String", "1YNN");
            AdRequest.Builder builder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
            // The result arrives later in one of the callbacks below, possibly after onInvalidate
            // has cleared the listener, which is why each callback checks for null.
            RewardedAd.load(context, mUnitId,builder.build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    mRewardedAd=rewardedAd;
                    // The paid-event listener is attached at load time so revenue reported while
                    // the ad is showing reaches the listener.
                    mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            if(getAdListener()!= null) {
                                // Unknown precision reports zero USD; otherwise valueMicros is
                                // divided by 1000, e.g. 2500000 micros is passed as 2500.0 in the
                                // ad's own currency.
                                if (adValue.getPrecisionType() == AdValue.PrecisionType.UNKNOWN) {
                                    getAdListener().onRevenuePaid(0, "USD");
                                } else {
                                    getAdListener().onRevenuePaid((double) adValue.getValueMicros() / 1000, adValue.getCurrencyCode());
                                }
                            }
                        }
                    });
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdLoaded unitId=%s",mUnitId);
                    if(getAdListener()!=null){
                        // The SDK response id is passed on as the identifier of this load.
                        getAdListener().onRewardedVideoLoadSuccess(rewardedAd.getResponseInfo().getResponseId());
                    }else {
                        DGAdLog.e("GooglePlayServicesRewardedVideo onAdLoaded: getAdListener is null!");
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clears any earlier ad so isReady() is false after a failed reload.
                    mRewardedAd=null;
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdFailedToLoad:%s unitId=%s",loadAdError,mUnitId);
                    if(getAdListener()!=null){
                        // The AdMob numeric error code is mapped to a DGAdErrorCode by
                        // ConvertError.
                        getAdListener().onRewardedVideoLoadFailure(ConvertError.fromAdmob(loadAdError.getCode()));
                    }else {
                        DGAdLog.e("GooglePlayServicesRewardedVideo onAdFailedToLoad: getAdListener is null!");
                    }
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        return mRewardedAd!=null;
    }

    @Override
    public void show() {
        // Showing without a loaded ad reports VIDEO_NOT_AVAILABLE instead of calling the SDK.
        if(isReady()){
            DGAdLog.d("GooglePlayServicesRewardedVideo show():%s",mUnitId);
            // The callback is set before show() so that no lifecycle event from this showing is
            // missed.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdImpression() {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdImpression:%s",mUnitId);
                }

                @Override
                public void onAdClicked() {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdImpression:%s",mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoClicked();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdShowedFullScreenContent:%s",mUnitId);
                    sShown=true;
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoStarted();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Dropping the ad forces a new load before another show.
                    mRewardedAd=null;
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdFailedToShowFullScreenContent:%s,%s",mUnitId,adError);
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoPlaybackError(ConvertError.fromAdmob(adError.getCode()));
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dismissal is the only place completion is reported, and it reports completed
                    // then closed whether or not a reward was earned.
                    mRewardedAd=null;
                    DGAdLog.d("GooglePlayServicesRewardedVideo onAdDismissedFullScreenContent:%s",mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoCompleted();
                    }
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoClosed();
                    }
                }
            });
            // mContext must be an Activity here; any other Context type makes this cast throw
            // ClassCastException.
            mRewardedAd.show((Activity)mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    DGAdLog.d("GooglePlayServicesRewardedVideo onUserEarnedReward:%s",mUnitId);
                    if (getAdListener() != null) {
                        // The reward is reported with an empty label and zero amount; the
                        // RewardItem's own type and amount are not forwarded.
                        getAdListener().onUserRewarded(new DGAdReward("", 0));
                    }
                }
            });
        }else {
            DGAdLog.e("GooglePlayServicesRewardedVideo is not Ready!");
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Clearing the listener silences callbacks still pending from the SDK, and removing the
        // full-screen callback detaches this adapter from the ad.
        mContext=null;
        setAdListener(null);
        if(mRewardedAd!=null){
            mRewardedAd.setFullScreenContentCallback(null);
            mRewardedAd=null;
        }
    }
}
