/*
 * Shows rewarded video ads through two paths and relays their events to the placement listener.
 * One path uses per-platform DGAdRewardedVideoAdapter objects that report back through the first
 * listener block. The other uses a DGAdMaxRewardedVideo created in the constructor, whose
 * callbacks rebuild a DGAdInfo on each event. The revenue fields are shared state: each MAX load
 * resets them, onPaidEvent overwrites them when an AdMob or Ad Manager paid event arrives, and
 * every later MAX callback reports whatever they hold at that moment.
 */
package com.melteno.tactic.owl.base.placement;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.melteno.admobadapter.AdmobHelper;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdRevenueSource;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper;
import com.melteno.tactic.owl.base.adapter.DGAdRewardedVideoAdapter;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.internal.DGAdCacheMgr;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.max.DGAdMaxAd;
import com.melteno.tactic.owl.base.max.DGAdMaxAdAdapter;
import com.melteno.tactic.owl.base.max.DGAdMaxRewardedVideo;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdInfoBuilder;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Map;

public class DGAdRewardedVideoPlacement extends DGAdPlacement implements DGAdRewardedVideoAdapter.Listener, DGAdMaxRewardedVideo.Listener, OnPaidEventListener {

    /**
     * Cleared before each show of a cache adapter and set on a click from one; the MAX path never
     * touches it.
     */
    private boolean mClicked = false;
    /**
     * Revenue reported with every MAX callback; starts at zero and stays zero until onPaidEvent
     * stores a paid value for the current ad.
     */
    private double revenueValue = 0.0;
    private String revenueCurrency = "USD";
    /**
     * Source label sent with the revenue; stays "Max" unless onPaidEvent relabels it as Admob or
     * GoogleAdManager.
     */
    private String revenueSource = "Max";
    /**
     * Chooses the source label in onPaidEvent; onAdLoaded sets it only when the network is AdMob
     * or Ad Manager, so any other network leaves the previous value.
     */
    private boolean isAdmobAd = false;

    public DGAdRewardedVideoPlacement(String placementId, String selfUnitId, String amazonUnitId, DGAdPlacementListener placementListener) {
        super(placementId, placementListener);
        // Unit id choice: the cached MAX unit id wins over selfUnitId when it is non-empty. A
        // non-empty debug id then overrides both, but only while the debugger is enabled. For
        // example, cache "" with selfUnitId "abc" gives "abc", unless a debug id is set.
        String cacheSdkUnitId = DGAdCacheMgr.getMaxRvUnitId();
        String unitId = !TextUtils.isEmpty(cacheSdkUnitId) ? cacheSdkUnitId : selfUnitId;
        String cacheDebugUnitId = DataTransferStation.INSTANCE.getDebugSettings().optString("debug_owl_max_reward_unit_id");
        if (DataTransferStation.getSettings().isDebuggerEnabled() && !cacheDebugUnitId.isEmpty()) {
            unitId = cacheDebugUnitId;
        }
        double subsDiscount = getPlacementData().getOption().getSubsDiscount();
        // The MAX wrapper gets this placement as its listener, so all its load, show and revenue
        // events arrive in the second callback block below.
        maxAd = new DGAdMaxRewardedVideo(unitId, amazonUnitId, subsDiscount, this);
    }

    /**
     * Only a non-null, non-invalidated adapter is shown. It becomes the current adapter before
     * showAd() so the callbacks that follow clear it again through setCurrentAdapter(null). Any
     * other input is only reported to DGAdHandler as an exception, and nothing is shown.
     */
    private void showAdapter(DGAdAdapter currentAdapter) {
        if (currentAdapter != null && !currentAdapter.isInvalidated()) {
            DGAdLog.d("DGAdRewardedVideoPlacement showAdapter:%s", currentAdapter.getPlatformId());
            mClicked = false;
            setCurrentAdapter(currentAdapter);
            currentAdapter.showAd();
        } else {
            if (currentAdapter == null) {
                DGAdHandler.INSTANCE.onException("DGAdRewardedVideoPlacement showAdapter:null");
            } else {
                DGAdHandler.INSTANCE.onException("DGAdRewardedVideoPlacement showAdapter:" + currentAdapter.getPlatform());
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // A null result from popCache() ends in showAdapter's exception report rather than a show.
        showAdapter(popCache());
    }

    @Override
    public void showWithPlatforms(long platformMask) {
        super.showWithPlatforms(platformMask);
        // Unlike show(), a null result here is only logged and never reaches the exception report.
        DGAdAdapter adapter = popCache(platformMask);
        if (adapter != null) {
            showAdapter(adapter);
        } else {
            DGAdLog.e("showADByPlatforms no cache!");
        }
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platform) {
        DGAdAdapter adapter = super.adapterForPlatform(platform);
        // An invalidated adapter is reported to the cache manager as a load failure with
        // ADAPTER_NOT_FOUND and replaced by null, so callers never receive one.
        if (adapter != null && adapter.isInvalidated()) {
            onRewardedVideoLoadFailure((DGAdRewardedVideoAdapter) adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platform) {
        Map<String, Object> platformInfo = getPlatformInfo(platform);
        // The placement passes itself as the listener, which routes every adapter event into the
        // cache-path methods below.
        DGAdRewardedVideoAdapter adapter = new DGAdRewardedVideoAdapter(platform, platformInfo, getAdtype(), this);
        return adapter;
    }

    // Rewarded Video Adapter Listener(sdk cache)
    @Override
    public void onRewardedVideoStartLoad() {
        if (mListener != null) {
            mListener.onAdStartLoad(DGAdType.RewardedVideo, "Self");
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoLoadSuccess:%s", adapter.getPlatformId());
        // The cache manager is told first, then the listener gets the adapter's own ad info.
        getCacheMgr().onAdLoaded(adapter);
        if (mListener != null) {
            mListener.onPlacementLoaded(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onRewardedVideoLoadFailure:%s error:%s", adapter.getPlatformId(), error);
        getCacheMgr().onAdFailedToLoad(adapter, error);
    }

    @Override
    public void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoStarted:%s", adapter.getPlatformId());
        // The placement token is stamped on the adapter's ad info before the displayed and started
        // events read it.
        adapter.getAdInfo().setToken(getToken());
        if (mListener != null) {
            mListener.onPlacementDisplayed(this, adapter.getAdInfo());
            mListener.onRewardedVideoStarted(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adapter.getPlatformId(), error);
        // For an adapter that reports isSubs(), both the interstitial and rewarded caches are
        // refreshed before the listener hears of the failure.
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (mListener != null) {
            mListener.onPlacementDisplayFailed(this, adapter.getAdInfo());
        }
        // Clearing the current adapter after the listener call marks the placement as no longer
        // showing.
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClicked:%s", adapter.getPlatformId());
        mClicked = true;
        if (mListener != null) {
            mListener.onPlacementClicked(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClosed:%s", adapter.getPlatformId());
        // Same subs refresh as on playback error, so both interstitial and rewarded caches are
        // rebuilt after a subs ad closes.
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (mListener != null) {
            mListener.onPlacementHidden(this, adapter.getAdInfo());
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onUserRewarded(DGAdRewardedVideoAdapter adapter, DGAdReward reward) {
        DGAdLog.v("onUserRewarded:%s", adapter.getPlatformId());
        if (mListener != null) {
            mListener.onUserRewarded(this, adapter.getAdInfo(), reward);
        }
    }

    @Override
    public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoCompleted:%s", adapter.getPlatformId());
        if (mListener != null) {
            mListener.onRewardedVideoPlayCompleted(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoExpired:%s", adapter.getPlatformId());
        // Expiry only informs the cache manager; the listener is not told.
        getCacheMgr().onCacheExpired(adapter);
    }

    @Override
    public void onRevenuePaid(DGAdRewardedVideoAdapter adapter) {
        // The token is set again here because revenue can be reported for an ad info that has not
        // passed through onRewardedVideoStarted.
        adapter.getAdInfo().setToken(getToken());
        if (mListener != null) {
            mListener.onPlacementRevenuePaid(this, adapter.getAdInfo());
        }
    }

    // Rewarded video Max Adapter Listener
    @Override
    public void onAdStartLoad(DGAdType adtype) {
        if (mListener != null) {
            mListener.onAdStartLoad(adtype, "Max");
        }
    }

    @Override
    public void onAdLoaded(DGAdMaxAd maxAd) {
        DGAdMaxAdAdapter adapter = maxAd.getAdapter();
        // The loaded MAX adapter goes into the shared cache database before the revenue hooks are
        // attached.
        DGAdCacheDataBase.getInstance().pushCache(adapter);
        com.melteno.googlead.common.utils.DGAdLog.INSTANCE.d("DGAdRewardedVideoPlacement", "激励 : " + maxAd.getMaxAd().getNetworkName());
        MaxAd ad = maxAd.getMaxAd();
        // Value, currency and source are reset so a paid value from the previous ad is not
        // reported for this one.
        revenueValue = 0;
        revenueCurrency = "USD";
        revenueSource = "Max";
        String mediatedNetworkName = ad.getNetworkName();
        // The match is a case-insensitive substring test, so a network name such as "Google AdMob"
        // selects this branch.
        if (!TextUtils.isEmpty(mediatedNetworkName) && mediatedNetworkName.toLowerCase().contains("admob")) {
            // 广告来源是admob时，监听真实收益
            DGAdLog.d("DGAdRewardedVideoPlacement admob激励价格:%s", maxAd.getAdapter().getFloorEcpm());
            RewardedAd rewardedAd = AdmobHelper.getRewardedAd(ad);
            isAdmobAd = true;
            // The paid listener is attached only when a RewardedAd is obtained; otherwise the
            // reset values stay in place for this ad.
            if (rewardedAd != null) rewardedAd.setOnPaidEventListener(this);
        }
        if (!TextUtils.isEmpty(mediatedNetworkName) && mediatedNetworkName.toLowerCase().contains("ad manager")) {
            // 广告来源是Google Ad Manager时，监听真实收益
            DGAdLog.d("DGAdRewardedVideoPlacement google激励价格:%s", maxAd.getAdapter().getFloorEcpm());
            RewardedAd rewardedAd = GoogleAdManagerHelper.getRewardAd(GoogleAdManagerHelper.getGamMAXAdapter(ad));
            // Marks the source as Ad Manager so onPaidEvent labels its revenue GoogleAdManager.
            isAdmobAd = false;
            if (rewardedAd != null) rewardedAd.setOnPaidEventListener(this);
        }
        if (mListener != null) {
            // Built at load time, before any paid event, so this info carries the values just
            // reset: 0, "USD" and "Max".
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            mListener.onPlacementLoaded(this, adInfo);
            // ABTest回调
            if (adInfo != null) {
                // The A/B test callback runs only when a listener is set and the built info is
                // non-null.
                DGAdHandler.INSTANCE.getAdABTestListener().onABTestCallback(adInfo);
            }
        }
    }

    @Override
    public void onAdDisplayed(DGAdMaxAd maxAd) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            mListener.onPlacementDisplayed(this, adInfo);
        }
    }

    @Override
    public void onAdHidden(DGAdMaxAd maxAd) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            mListener.onPlacementHidden(this, adInfo);
        }
        // Clearing the current adapter after the hidden event ends the show on the MAX path.
        setCurrentAdapter(null);
    }

    @Override
    public void onAdClicked(DGAdMaxAd maxAd) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            mListener.onPlacementClicked(this, adInfo);
        }
    }

    @Override
    public void onAdLoadFailed(String adunitId, MaxError maxError) {
        DGAdInfo adInfo;
        // AB信息回调
        if (maxError.getWaterfall() != null) {
            // Without waterfall data the A/B info is built with null test name and unit id. The
            // A/B callback fires even when no placement listener is set.
            adInfo = DGAdInfoBuilder.build(maxError.getWaterfall().getTestName(), adunitId, DGAdType.RewardedVideo);
        } else {
            adInfo = DGAdInfoBuilder.build(null, null, DGAdType.RewardedVideo);
        }
        DGAdHandler.INSTANCE.getAdABTestListener().onABTestCallback(adInfo);
        if (mListener != null) {
            mListener.onPlacementLoadFailed(this, adInfo);
        }
    }

    @Override
    public void onAdDisplayFailed(DGAdMaxAd maxAd, MaxError maxError) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            mListener.onPlacementDisplayFailed(this, adInfo);
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onRevenuePaid(DGAdMaxAd maxAd) {
        if (mListener != null) {
            // The info is built only when the delayed task runs 500 ms later, so it reads the
            // revenue fields as they stand then, including a value onPaidEvent stored in the
            // meantime.
            DGAdHandler.INSTANCE.postInMain(() -> {
                DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
                mListener.onPlacementRevenuePaid(DGAdRewardedVideoPlacement.this, adInfo);
            }, 500L);
        }
    }

    @Override
    public void onRewardedVideoStarted(DGAdMaxAd maxAd) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            mListener.onRewardedVideoStarted(this, adInfo);
        }
    }

    @Override
    public void onRewardedVideoCompleted(DGAdMaxAd maxAd) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            mListener.onRewardedVideoPlayCompleted(this, adInfo);
        }
    }

    @Override
    public void onUserRewarded(DGAdMaxAd maxAd, MaxReward reward) {
        if (mListener != null) {
            DGAdInfo adInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), getToken(), maxAd.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
            // The MAX reward's label and amount are copied into a DGAdReward for the listener.
            DGAdReward adReward = new DGAdReward(reward.getLabel(), reward.getAmount());
            mListener.onUserRewarded(this, adInfo, adReward);
        }
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The value in micros is divided by 1000.0 and stored. For example, 1,500,000 micros is
        // stored as 1500.0, with the currency code taken as given.
        revenueValue = adValue.getValueMicros() / 1000.0;
        revenueCurrency = adValue.getCurrencyCode();
        // The flag set in onAdLoaded picks the label. A paid event after an AdMob load becomes
        // Admob, and one after an Ad Manager load becomes GoogleAdManager.
        if (isAdmobAd) {
            revenueSource = DGAdRevenueSource.Admob.name();
        } else {
            revenueSource = DGAdRevenueSource.GoogleAdManager.name();
        }
        DGAdLog.d("DGAdRewardedVideoPlacement 真实激励价格:%s", revenueValue);
    }
}
