/*
 * Runs the game on a Cocos2d-x activity and ties it to mediated ads, MeltenoGameShow promotions,
 * billing, analytics, privacy consent and remote config, passing their events to the game through
 * UnityMessenger. onCreate builds the banner container, calls initSdk (ad listeners, the
 * MeltenoGameShow delegate and advertising-ID flow, then billing) and starts an IP query. The
 * query answers through onIP, which supplies the country code that initAd needs, so mediated ads
 * start only after that answer. The game reaches native features through GameHandlerInterface
 * methods, most of which hand off to ADSupport. The ad listener and the MeltenoGameShow delegate
 * share willShowRewardInterstitial and mRewardedCompletedSuccess, which pick the code passed to
 * videoDismiss.
 */
package com.ixnotia.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.UnityShare;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.MeltenoStaListener;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGHelperDelegate;
import com.degoo.diguogameshow.FGOnDeviceIdsRead;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.billing.UnityIap;
import com.melteno.common.AppContext;
import com.melteno.common.util.PrivacyUtil;
import com.melteno.common.util.Util;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdExceptionHandler;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdSettingsBuilder;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdLog;
import com.melteno.privacy.DGAdConsentDialog;
import com.melteno.privacy.PrivacyManager;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.privacy.tools.DgPrivacySetting;
import com.melteno.sdk.TA;
import com.melteno.tactic.owl.base.OwlGopherTactic;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.melteno.unity.iap.UnityIapCallback;
import com.engin.UnityMessenger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.raldefen.android.common.support.ADSupport;
import com.raldefen.android.common.support.UISupport;
import com.zenbevio.melteno.ABTest;
import com.zenbevio.melteno.RemoteConfig;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.EnumMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity extends Cocos2dxActivity implements GameHandlerInterface, MeltenoStaListener, FGHelperDelegate,
        RemoteConfig.OnCompleteListener {

    /**
     * Compile-time switches for forwarding load events to the game. The interstitial and rewarded
     * flags are true, so onAdLoaded reports those two types. No banner load event is sent either
     * way, because the Banner branch in onAdLoaded is empty.
     */
    private static final boolean EVENT_LOAD_INTERSTITIAL = true;
    private static final boolean EVENT_LOAD_REWARDEDVIDEO = true;
    private static final boolean EVENT_LOAD_BANNER = false;
    private static final boolean AD_VIDEO_LOADING_OFF = true;

    /**
     * Set through setWillShowRewardInterstitial. When an interstitial closes while this is true,
     * the game gets videoDismiss(2) and the flag is cleared. A rewarded video closing also clears
     * it.
     */
    protected boolean willShowRewardInterstitial = false;
    /**
     * Reward outcome of the rewarded video currently on screen. It is reset to false when one is
     * displayed, set true in onUserRewarded, and read and reset again in onAdHidden to choose
     * videoDismiss(1) or videoDismiss(0).
     */
    private boolean mRewardedCompletedSuccess = false;
    /**
     * Guards initAd, which onIP calls each time the IP query answers, so mediation is set up at
     * most once per activity instance.
     */
    private boolean mIsAdInitialized = false;
    /**
     * Guards initSdk so the ad, MeltenoGameShow and billing setup runs once even if the game calls
     * initSdk again after onCreate.
     */
    private boolean mIsSdkInitialized = false;
    private RelativeLayout mADContentLayout = null;
    /**
     * Country code from onIP, or the FGHelper fallback when the query returns none. It is null
     * until onIP runs. initAd reads it both for the settings builder and for the "ru" check.
     */
    private String mCountryCode;

    /**
     * Receives MeltenoGameShow events once initDcb hands it to ADSupport.loadMeltenoGameShow.
     * Several callbacks post to the UI thread before messaging the game. The interstitial and
     * banner display and click callbacks call UnityMessenger or UnityAdjust on whatever thread
     * invokes them.
     */
    private MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {

        @Override
        public void didCacheAlertData() {

        }

        @Override
        public void didDisplayAlert(String scene) {

        }

        @Override
        public void didClickAlert(String scene) {

        }

        @Override
        public void didDisplayInterstitial(String scene, final FGAppItem appItem) {
            // The game is told first. Adjust tracking only happens when the shown item carries a
            // non-empty tracker.
            UnityMessenger.interstitialDidShow(scene);

            if(appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                // Placeholder template, filled by UnityAdjust.adjustTrackUrl from the tracker,
                // package name, ad kind and creative. Display callbacks pass the template whose
                // path contains "impression". Click callbacks pass the other one.
                String adjustLinkUrl = "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                UnityAdjust.adjustTrackUrl(adjustLinkUrl, appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
            }
        }

        @Override
        public void didCloseInterstitial() {
            // The reward-interstitial flag is read inside the posted runnable, so its value at the
            // moment the runnable runs on the UI thread decides whether videoDismiss(2) is sent.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.interstitialDidClose("");
                    if (willShowRewardInterstitial) {
                        // The flag is cleared before videoDismiss(2) is sent. A second close with
                        // no new setWillShowRewardInterstitial(true) therefore reports only
                        // interstitialDidClose.
                        setWillShowRewardInterstitial(false);
                        UnityMessenger.videoDismiss(2);
                    }
                }
            });

        }

        @Override
        public void didClickInterstitial(String scene, final FGAppItem appItem) {
            UnityMessenger.interstitialDidClick(scene);

            if(appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                String adjustLinkUrl = "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                UnityAdjust.adjustTrackUrl(adjustLinkUrl, appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
            }
        }

        @Override
        public void didDisplayStartInterstitial(final String scene) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidShow(scene);
                }
            });
        }

        @Override
        public void didClickStartInterstitial(final String scene) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidClick(scene);
                }
            });
        }

        @Override
        public void didDisplayStickee(final String scene) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidShow(scene);
                }
            });
        }

        @Override
        public void didClickStickee(final String scene) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidClick(scene);
                }
            });
        }

        @Override
        public void didClickMore(String s) {

        }

        @Override
        public void didDisplayNative(String s) {

        }

        @Override
        public void didClickNative(String s) {

        }

        @Override
        public void didHideNative(String s) {

        }

        @Override
        public void didReciveError(String s, String s1, String s2) {

        }

        @Override
        public void didDisplayBanner(String scene, final FGAppItem appItem) {
            if(appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                String adjustLinkUrl = "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                UnityAdjust.adjustTrackUrl(adjustLinkUrl, appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didClickBanner(String scene, final FGAppItem appItem) {
            if(appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                String adjustLinkUrl = "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                UnityAdjust.adjustTrackUrl(adjustLinkUrl, appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didHideBanner(String s) {

        }

        @Override
        public boolean shouldDisplayInterstitial() {
            // Every MeltenoGameShow interstitial is allowed. This delegate never vetoes one.
            return true;
        }

        @Override
        public boolean shouldDisplayMore() {
            // Decision table: unknown attribution or a null network gives false; non-organic gives
            // true; organic gives true only when the "Non-Organic" test switch is on. The same
            // rule decides interstitial caching in initDcb.
            AdjustAttribution adjustAttribution = Adjust.getAttribution();
            if(adjustAttribution != null && adjustAttribution.network != null) {
                if(UnityAdjust.isOrganic(adjustAttribution)) {
                    if(DDJni.isTestOn("Non-Organic")) {
                        return true;
                    }
                    
                    return false;
                } else {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void didRefreshMore(final long cached, final long displayed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidRefresh(cached, displayed);
                }
            });
        }

        @Override
        public void didDisplayMore(final String scene) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidShow(scene);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance that is not the root of its task returns right after super.onCreate.
        // None of the SDK, layout or listener setup below runs for it.
        if(!isTaskRoot()) {
            return;
        }
        
        // Registered before anything else so later calls through Utils can reach this activity.
        Utils.setActivity(this);

        // Remote config is fetched only on first open or when an A/B test group has been
        // acknowledged. In all other cases onComplete never fires from here.
        if(UnitySta.isFirstOpen() || ABTest.hasAckGroup()) {
            requestRemoteConfig();
        }

        // Set before MeltenoSta.queryIP further down, so the IP answer reaches onIP and, through
        // it, initAd.
        MeltenoSta.setListener(this);

        ViewGroup.LayoutParams contentViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A full-screen RelativeLayout is laid over the content view, and the fixed-size banner
        // container goes inside it. getContentView must already return the attached view group,
        // because it is used here and again for UISupport.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(contentViewParams);

        this.getContentView().addView(relativeLayout);
        relativeLayout.addView(getBannerADLayout());

        UISupport.getInstance().setMainView(this.getContentView());
        
        PubShareService.getInstance().setGameHandler(this);

        // initSdk runs after the banner container exists, because initAdSupport hands
        // getBannerADLayout's cached instance to ADSupport.
        initSdk();

        final GameActivity thisActivity = this;
        // The Handler is created on the main thread inside onCreate, so the notification channel
        // is created on that thread about 1.5 seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SHNotification.createNotificationDefaultChannel(thisActivity);
            }
        }, 1500);

        AppContext.crashlyticsLog("query ip ..");
        // Answers asynchronously in onIP, where the country code is settled and mediated ads are
        // initialized.
        MeltenoSta.queryIP();

        // The banner starts hidden. It appears only when the game calls showBanner.
        hideBanner();

        // Share results are sent on to the game through UnityMessenger.onUnityShareResult.
        UnityShare.sUnityShareCallback = UnityMessenger::onUnityShareResult;

        AdjustAttribution adjustAttribution = Adjust.getAttribution();
        // Attribution fields go to TA only if Adjust already has attribution at launch. No retry
        // happens here when it is still null.
        if(adjustAttribution != null) {
            TA.setAttribution(TALabel.DEFAULT.toString(), adjustAttribution.adid, adjustAttribution.network, adjustAttribution.campaign,
                    adjustAttribution.adgroup, adjustAttribution.creative, adjustAttribution.trackerName, adjustAttribution.clickLabel);
        }

    }

    /**
     * Created lazily and cached, so onCreate and initAdSupport work on the same container. The
     * size is 320x50 dp converted to pixels: at density 2.0 it becomes 640x100, and the casts drop
     * any fraction, for example 50 dp at 1.5 gives 75.
     */
    private RelativeLayout getBannerADLayout() {
        if (mADContentLayout == null) {
            mADContentLayout = new RelativeLayout(this);

            int adWidth = 320;
            int adHeight = 50;
            adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
            adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
            mADContentLayout.setLayoutParams(adLayoutParams);
        }
        return mADContentLayout;
    }

    public void hideSystemUI() {
        UISupport.getInstance().hideSystemUI();
    }
    
    @Override
    public void hideBanner() {
        ADSupport.getInstance().hideBanner();
    }

    @Override
    public void showBanner(String scene, boolean top) {
        ADSupport.getInstance().showBanner(scene, top);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The system bars are hidden again at each start. onResume, onWindowFocusChanged and
        // full-screen ad dismissal do the same.
        hideSystemUI();
    }

    protected abstract ViewGroup getContentView();

    @Override
    protected void onPause() {
        super.onPause();

        // The shared paused flag is set before MeltenoGameShow is paused, and onResume clears it
        // before resuming. Code that checks Utils sees the state change first.
        Utils.setAppPaused(true);

        MeltenoGameShow.onPause();
        // Notifications get true when paused and false when resumed, mirroring the lifecycle.
        SHNotification.switchNotification(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.setAppPaused(false);

        hideSystemUI();
        MeltenoGameShow.onResume();
        SHNotification.switchNotification(false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        AppContext.crashlyticsLog("onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // The trim level is logged with no further action. The base class handles memory release.
        AppContext.crashlyticsLog("onTrimMemory %d", level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        AppContext.crashlyticsLog("onWindowFocusChanged %b", hasFocus);

        // Only gaining focus hides the system UI again. Losing focus is just logged.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppContext.crashlyticsLog("onActivityResult requestCode %d resultCode %d", requestCode, resultCode);

        // The Facebook helper sees the result before the Cocos2d-x base class does.
        UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showInterstitialAd(String scene, String placement) {
        AppContext.crashlyticsLog("showInterstitialAd %s %s", scene, placement);

        ADSupport.getInstance().showInterstitialAd(scene, placement);
    }

    @Override
    public boolean isInterstitialAdReady(String scene) {
        return ADSupport.getInstance().isGameInterstitialAdReady(scene);
    }

    @Override
    public void showAdWithPlatforms(String placement, String scene, long platforms) {
        AppContext.crashlyticsLog("showAdWithPlatforms %s %s %d", placement, scene, platforms);

        ADSupport.getInstance().showAdWithPlatforms(placement, scene, platforms);
    }

    @Override
    public boolean isAdWithPlatformsReady(String placement, long platforms) {
        return ADSupport.getInstance().isAdWithPlatformsReady(placement, platforms);
    }

    @Override
    public boolean isRewardVideoReady() {
        return ADSupport.getInstance().isRewardVideoReady();
    }

    @Override
    public void showRewardVideo(String scene) {
        AppContext.crashlyticsLog("showRewardVideo %s", scene);

        // If no rewarded video is ready, nothing is shown and no callback follows. The game gets
        // no dismiss event in that case.
        if (ADSupport.getInstance().isRewardVideoReady()) {
            ADSupport.getInstance().showRewardVideo(scene);
        }
    }
    
    @Override
    public void setWillShowRewardInterstitial(boolean WillShow) {
        // The game sets this before showing an interstitial that should count as rewarded. It is
        // read by both interstitial close paths and cleared by them.
        willShowRewardInterstitial = WillShow;
    }
    
    @Override
    public void initSdk() {
        if(mIsSdkInitialized) {
            return;
        }

        // The flag is set before any work, so a nested call made during setup returns at once.
        mIsSdkInitialized = true;

        UnityFB.getInstance().onCreate();

        // The privacy utilities get their context before the ad, MeltenoGameShow and billing setup
        // that follows.
        DGPrivacyUtils.setContext(this);
        
        initAdSupport();

        initDcb();

        initIap();
    }

    private void initAdSupport() {
        AppContext.crashlyticsLog("initAdSupport ..");

        // Context, banner container and both listeners are registered here. Ads are not loaded
        // until initAd runs from onIP.
        ADSupport.getInstance().setContext(this);
        ADSupport.getInstance().setBannerContentLayout(getBannerADLayout());
        ADSupport.getInstance().setAdRevenueListener(new DGAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(DGAdInfo adInfo) {
                UnitySta.onRevenuePaid(adInfo);
            }
        });

        ADSupport.getInstance().setAdListener(new DGAdManagerListener() {

            @Override
            public void onAdLoaded(DGAdInfo adInfo) {
                // Load events use getUnitId. Every other event in this listener reports getToken.
                if (adInfo.getAdType() == DGAdType.Banner) {
                }
                else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    if (EVENT_LOAD_INTERSTITIAL) {
                        UnityMessenger.onInterstitialLoaded(adInfo.getUnitId(), adInfo.getPlatform().toString());
                    }
                }
                else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    if (EVENT_LOAD_REWARDEDVIDEO) {
                        UnityMessenger.onRewardedVideoLoaded(adInfo.getUnitId(), adInfo.getPlatform().toString());
                    }
                }
            }

            @Override
            public void onAdLoadFailed(String errorCode, String errorMsg) {
            }

            @Override
            public void onAdDisplayed(DGAdInfo adInfo) {
                UnitySta.onAdImpressionEvent(adInfo);
                if (adInfo.getAdType() == DGAdType.Banner) {
                    UnityMessenger.onBannerShown(adInfo.getToken(), adInfo.getPlatform().toString());
                }
                else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialShown(adInfo.getToken(), adInfo.getPlatform().toString());
                }
                else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    // Cleared at each rewarded display so an earlier reward cannot leak into this
                    // video's dismiss code.
                    mRewardedCompletedSuccess = false;
                    UnityMessenger.onRewardedVideoShown(adInfo.getToken(), adInfo.getPlatform().toString());
                }
            }

            @Override
            public void onAdDisplayFailed(DGAdInfo adInfo) {
                if (adInfo.getAdType() == DGAdType.Banner) {
                }
                else if (adInfo.getAdType() == DGAdType.Interstitial) {
                }
                else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    // A rewarded video that fails to display follows the normal close path, so the
                    // game still gets onRewardedVideoDismissed and videoDismiss(0), because the
                    // flag was never set for it.
                    onAdHidden(adInfo);
                }
            }

            @Override
            public void onAdClicked(DGAdInfo adInfo) {
                UnitySta.onAdDidClick(adInfo);
                if (adInfo.getAdType() == DGAdType.Banner) {
                    UnityMessenger.onBannerClicked(adInfo.getToken(), adInfo.getPlatform().toString());
                }
                else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialClicked(adInfo.getToken(), adInfo.getPlatform().toString());
                }
                else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    UnityMessenger.onRewardedVideoClicked(adInfo.getToken(), adInfo.getPlatform().toString());
                }
            }

            @Override
            public void onAdHidden(DGAdInfo adInfo) {
                UnitySta.onAdDidDismiss(adInfo);
                // Full-screen ads can bring the system bars back, so they are hidden again when
                // one closes.
                if(adInfo.getAdType().isFullScreenAd()) {
                    hideSystemUI();
                }
                
                if (adInfo.getAdType() == DGAdType.Banner) {
                }
                else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialDismissed(adInfo.getToken(), adInfo.getPlatform().toString());
                    // Mirrors didCloseInterstitial in the MeltenoGameShow delegate, so a reward
                    // interstitial reports videoDismiss(2) once per close and then clears the
                    // flag.
                    if (willShowRewardInterstitial) {
                        setWillShowRewardInterstitial(false);
                        UnityMessenger.videoDismiss(2);
                    }
                }
                else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    // A rewarded video closing cancels any pending reward interstitial without
                    // sending videoDismiss(2).
                    setWillShowRewardInterstitial(false);
                    UnityMessenger.onRewardedVideoDismissed(adInfo.getToken(), adInfo.getPlatform().toString());
                    // Example: display resets the flag to false; onUserRewarded sets it true;
                    // hidden then sends videoDismiss(1). A close with no reward sends
                    // videoDismiss(0). The flag is reset afterwards either way.
                    if (mRewardedCompletedSuccess)
                    {
                        UnityMessenger.videoDismiss(1);
                    }
                    else
                    {
                        UnityMessenger.videoDismiss(0);
                    }
                    mRewardedCompletedSuccess = false;
                }
            }

            @Override
            public void onUserRewarded(DGAdInfo adInfo, DGAdReward reward) {
                UnitySta.onAdRewarded(adInfo);
                // The flag is set before the game gets the completion message, so a close that
                // follows is reported as rewarded.
                mRewardedCompletedSuccess = true;
                UnityMessenger.onRewardedVideoCompleted(adInfo.getToken(), adInfo.getPlatform().toString());
            }

            @Override
            public void onRewardedVideoStarted(DGAdInfo adInfo) {
            }

            @Override
            public void onRewardedVideoCompleted(DGAdInfo adInfo) {
            }

            @Override
            public void onBidResponse(DGAdInfo adInfo) {
            }

            @Override
            public void onBidResponseFailure(DGAdInfo adInfo) {
            }

            @Override
            public void onAdStartLoad(DGAdType adType, String placement) {
            }

            @Override
            public void onSdkInitStart(String sdk) {
            }
            
            @Override
            public void onSdkInitComplete(String sdk) {
            }
        });

        AppContext.crashlyticsLog("initAdSupport done");
    }

    private void initDcb() {
        AppContext.crashlyticsLog("initDcb ..");

        // The debug mode for the privacy settings follows the general test switch.
        DgPrivacySetting.INSTANCE.setDebug(DDJni.isTestOn(""));
        // Hands over the delegate whose callbacks send MeltenoGameShow events to the game.
        ADSupport.getInstance().loadMeltenoGameShow(dgGameDelegate);

        FGHelper.setDelegate(this);
        FGHelper.getGoogleAdId(this, new FGOnDeviceIdsRead() {

            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                // A null advertising ID is not stored, but MeltenoGameShow is still started below.
                if(googleAdId != null) {
                    Utils.setPlayAdId(googleAdId);
                }

                // MeltenoGameShow starts only after the advertising ID lookup returns, even when the
                // ID is null.
                MeltenoGameShow.start();
                // The listener is set before cacheAppConfig so a completion triggered by that call
                // is not missed. It reads the consent settings, defaulting to off and 0. The float
                // is cut to an int, so 2.9 becomes 2, and initCMP is posted to the UI thread.
                AppConfig.setListener(success -> {
                    boolean ad_cmp_on = AppConfig.getGameFunctionSetting(GameActivity.this, "ad_cmp_on", false);
                    int ad_cmp_continues_times = (int) AppConfig.getGameFunctionSetting(GameActivity.this, "ad_cmp_continues_times", 0.0F);
                    runOnUiThread(() -> {
                        PrivacyManager.getInstance().initCMP(GameActivity.this, ad_cmp_on, ad_cmp_continues_times);
                    });
                });
                MeltenoGameShow.cacheAppConfig();

                // Calls the FGHelper.getCountryCode overload without a context. onIP may later set
                // the country code again from the IP answer.
                DGPrivacyUtils.setCountryCode(FGHelper.getCountryCode());

                // Interstitial caching needs both the remote flag and the manifest meta-data flag.
                // When either is false, or attribution or its network is unknown, interstitials
                // are neither cached nor disabled here.
                if(AppConfig.getIsLocalCBInterstititial() && Util.getMetaDataBoolean("com.melteno.dcb.interstitial.on", false)) {
                    AdjustAttribution adjustAttribution = Adjust.getAttribution();
                    if(adjustAttribution != null && adjustAttribution.network != null) {
                        if(UnityAdjust.isOrganic(adjustAttribution)) {
                            if(DDJni.isTestOn("Non-Organic")) {
                                MeltenoGameShow.cacheInterstitial();
                            } else {
                                // Organic installs with the test switch off have MeltenoGameShow
                                // interstitials switched off entirely, not just left uncached.
                                MeltenoGameShow.setInterstitialEnable(false);
                            }
                        } else {
                            MeltenoGameShow.cacheInterstitial();
                        }
                    }
                }
            }
        });
        
        AppContext.crashlyticsLog("initDcb done");
    }

    private void initIap() {
        AppContext.crashlyticsLog("initIap ..");

        // Each callback sends billing results on to the game and to UnitySta.
        UnityIap.getInstance().getImpl().setup(GameActivity.this, new UnityIapCallback() {

            @Override
            public void onIapSetupDidFinish(boolean success) {
                UnityMessenger.onIabSetupFinished(success);
            }

            @Override
            public void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases) {
                // A null array reaches the game as null. An empty array becomes an empty
                // JSONArray. A purchase whose original JSON fails to parse is dropped, and the
                // rest are still sent.
                if (purchases != null) {
                    JSONArray jarray = new JSONArray();
                    for (int i = 0; i < purchases.length; i++) {
                        IUnityPurchase purchase = purchases[i];
                        try {
                            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                            jarray.put(jsonObject);
                        } catch (JSONException e) {
                        }
                    }
                    UnityMessenger.onSubscriptions(jarray);
                }
                else {
                    UnityMessenger.onSubscriptions(null);
                }
            }

            @Override
            public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails) {
                // Builds an object mapping SKU to price, for example {"coins_100":"$0.99"}. A
                // repeated SKU replaces the earlier entry, and an entry that throws JSONException
                // is skipped.
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i != skuDetails.length; i++) {
                    IUnitySkuDetails skuDetail = skuDetails[i];
                    try {
                        jsonObject.put(skuDetail.getSku(), skuDetail.getPrice());
                    } catch (JSONException e) {
                    }
                }
                UnityMessenger.onProductValidateSucceeded(jsonObject.toString());
            }

            @Override
            public void onIapQuerySkuDetailDidFail(String error) {
            }

            @Override
            public void onIapPurchaseDidStart(String reference, IUnitySkuDetails skuDetails) {
                UnitySta.onIapStartPurchase(reference, skuDetails);
            }

            @Override
            public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {
            }

            @Override
            public void onIapPurchaseDidFinish(IUnityPurchase unityPurchase, IUnitySkuDetails skuDetails) {
                // The no-ads check runs first, so the banner is hidden before the game is told
                // about the purchase. Stats are recorded only when SKU details came with it.
                onIabPurchaseFinished(unityPurchase.getSku());
                if (skuDetails != null) {
                    UnitySta.onIapPurchaseEvent(unityPurchase, skuDetails);
                }
                
                UnityMessenger.onProductPurchaseSucceeded(unityPurchase.getOriginalJson());
            }

            @Override
            public void onIapPurchaseDidFail(String reference, IUnitySkuDetails skuDetails, String error) {
                UnitySta.onIabPurchaseFailed(reference, skuDetails, error);
                UnityMessenger.onProductPurchaseFailed(reference);
            }
        });

        // A user who already owns the no-ads product has the banner disabled right after billing
        // setup. onIabPurchaseFinished applies the same rule after a new purchase.
        if(UnityIap.isIAPNoAD()) {
            DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        }

        AppContext.crashlyticsLog("initIap Done");
    }

    private void initAd(DGAdManager adManager) {
        if(mIsAdInitialized) {
            return;
        }
        
        AppContext.crashlyticsLog("initAd ..");

        mIsAdInitialized = true;

        // Ad SDK custom keys and exceptions are logged and forwarded to Crashlytics through
        // UnityFirebase.
        DGAdMediationManager.INSTANCE.setAdExceptionHandler(new DGAdExceptionHandler() {
            @Override
            public void setExceptionCustomKey(String key, String value) {
                DGAdLog.INSTANCE.w("Ad", String.format("setExceptionCustomKey: %s %s", key, value));
                UnityFirebase.setCrashlyticsCustomKey(key, value);
            }
            @Override
            public void onAdException(Exception exception) {
                DGAdLog.INSTANCE.e("Ad", String.format("onAdException: %s", exception.getMessage()));
                UnityFirebase.recordException(exception);
            }
        });

        Bundle extraParameter = new Bundle();
        // The extra parameters are added for every country except "ru", matched
        // case-insensitively. A null country code also adds them, because equalsIgnoreCase(null)
        // is false. For "ru" the bundle stays empty.
        if(!"ru".equalsIgnoreCase(mCountryCode)) {
            boolean adOwlRvFeat5On = AppConfig.getGameFunctionSetting(this, "ad_owl_rv_feat5_on", true);
            // The remote switch defaults to true. When on, the values are 1, the unit id from
            // meta-data and true. When off, they are -1, an empty string and false.
            extraParameter.putInt("disable_self_rv_mediation", adOwlRvFeat5On ? 1 : -1);
            extraParameter.putString("ad_unit_rv_id", adOwlRvFeat5On ? Util.getMetaData("ad_unit_rv_id") : "");
            extraParameter.putBoolean("ad_group", adOwlRvFeat5On ? true : false);
        }
        
        // The country code read here is the one onIP stored just before this call.
        DGAdSettings adSettings = new DGAdSettingsBuilder().setCountryCode(mCountryCode).isDebuggerEnabled(AppContext.getInstance().getAppConfig().isDebug()).setExtraParameter(extraParameter).build();
        
        ADSupport.getInstance().initAd(GameActivity.this, adManager, adSettings);

        // Every URL type in the consent dialog opens the same privacy policy page. A dismissal
        // sends the consent result to the game.
        PrivacyManager.getInstance().setCMPConsentDialogListener(new DGAdConsentDialog.Listener() {

            @Override
            public void onDismissWithConsent(boolean allowConsent) {
                UnityMessenger.onConsentDismissWithResult(allowConsent);
            }

            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                SpreadPrivacyPolicy.showPrivacyPolicy(GameActivity.this);
            }
        });

        AppContext.crashlyticsLog("initAd Done");
    }

    @Override
    public void onIabPurchaseFinished(String sku) {
        // Runs on each finished purchase whatever the SKU. The banner is hidden and disabled only
        // while the no-ads state holds.
        if(UnityIap.isIAPNoAD()) {
            hideBanner();
            DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        }
    }

    @Override
    public boolean hasMeltenoInterstitial() {
        return ADSupport.getInstance().hasMeltenoInterstitial();
    }

    @Override
    public void showMeltenoInterstitial(String scene) {
        ADSupport.getInstance().showMeltenoInterstitial(scene);
    }

    @Override
    public void onIP(String ip, String countryCode, boolean success){
        AppContext.crashlyticsLog("query ip status: %b country: %s", success, countryCode);

        // A non-empty code from the IP query is used and passed to stats, privacy and the TA super
        // properties. Otherwise the code falls back to FGHelper's context-based lookup, which only
        // sets the field and the crash key.
        if(!TextUtils.isEmpty(countryCode)) {
            mCountryCode = countryCode;

            UnitySta.setCountryCode(countryCode);
            DGPrivacyUtils.setCountryCode(countryCode);

            JSONObject properties = new JSONObject();
            try {
                properties.put("country_code", countryCode);
            } catch (JSONException e) {
            }
            TA.setSuperProperties(TALabel.DEFAULT.toString(), properties);
        }
        else {
            mCountryCode = FGHelper.getCountryCode(this);
        }
        AppContext.setExceptionCustomKey("country_code", mCountryCode);

        TA.enableAutoTrack();

        // The EEA check uses the final country code, from the query or the fallback. It feeds the
        // Firebase and Adjust DMA handling before ads are initialized.
        boolean isEEA = PrivacyUtil.isEEAUser(mCountryCode);
        firebaseGatherDMA(isEEA);
        UnityAdjust.gatherDMA(isEEA);
        // Mediated ads start from here. Any further onIP calls still update the country data but
        // skip initAd because of mIsAdInitialized.
        initAd(new OwlGopherTactic());

        // ToolKitHelper is initialized on every onIP call, with the same country code as the ad
        // settings.
        ToolKitHelper.init(getApplication(), mCountryCode, true, true);
    }

    private void firebaseGatherDMA(boolean isEEA) {
        // Only EEA users without an existing Adjust DMA flag get Firebase collection enabled and
        // all four consent types granted. In every other case Firebase consent is left as it is.
        if (isEEA && !UnityAdjust.hasDMAFlag()) {
            AnalyticsFirebase.getInstance().getFirebaseAnalytics().setAnalyticsCollectionEnabled(true);
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            AnalyticsFirebase.getInstance().getFirebaseAnalytics().setConsent(consentSettings);
        }

    }

    @Override
    public void onNetworkInfo(String info){
    }

    @Override
    public String getAdjustId(){
        String adid = Adjust.getAdid();
        // Returns an empty string, never null, while Adjust has no ID yet.
        return adid != null ? adid : "";
    }

    @Override
    public void runOnGameThread(Runnable r){
        // Game-thread work goes through the subclass's renderer thread hook.
        this.runOnRenderThread(r);
    }

    protected abstract void runOnRenderThread(Runnable r);

    @Override
    public void onComplete(boolean success, boolean fromNet) {
        // Only the success flag reaches the game. The request result is also logged when the test
        // switch is on.
        UnityMessenger.onRemoteConfigSuccess(success);
        if(DDJni.isTestOn("")) {
            Log.w("FirebaseRemoteConfig", "firebase request: " + success);
        }
    }

    public void requestRemoteConfig() {
        // The implementation is set before fetch, and this activity serves as both the context and
        // the completion listener.
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        RemoteConfig.fetch(this, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to DetectTouchUtils before normal dispatch. The return value is
        // the base class's.
        DetectTouchUtils.activityOnTouch("org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showExitConfirmDlg(){

    }
}
