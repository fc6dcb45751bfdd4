/*
 * Connects the app-facing ad manager calls to ad placements built from remote configuration, and
 * relays placement events back to the app listener held by DGAdHandler. Startup runs as a chain of
 * listener callbacks. init registers this object with DGAdConfig and requests the MAX config.
 * onMaxConfigLoaded starts MAX through Supports, onMaxInitialized settles the country and requests
 * the eCPM config, and onEcpmConfigLoaded calls launch, which builds the placements in initAd.
 * Until then mPlacements is empty, so show, hide and cache queries find nothing. Afterwards, pause
 * state, network changes and cache inserts and removals are passed to each matching placement.
 */
package com.melteno.tactic.owl.base;

import android.app.Activity;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.googlead.common.fundation.json.DGAdNetwork;
import com.melteno.googlead.common.fundation.json.DGAdNetworkListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdRemoteConfig;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googlead.common.utils.DGAdUtil;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.internal.DGAdCacheMgr;
import com.melteno.tactic.owl.base.internal.DGAdEvent;
import com.melteno.tactic.owl.base.listener.DGAdEventListener;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.placement.DGAdBannerPlacement;
import com.melteno.tactic.owl.base.placement.DGAdInterstitialPlacement;
import com.melteno.tactic.owl.base.placement.DGAdPlacement;
import com.melteno.tactic.owl.base.placement.DGAdRewardedVideoPlacement;
import com.melteno.tactic.owl.base.type.DGAdAnchor;
import com.melteno.tactic.owl.base.util.DGAdConfig;
import com.melteno.tactic.owl.base.util.DGAdUtils;
import com.melteno.tactic.owl.base.util.Supports;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class OwlGopherTactic extends DGAdManager
        implements DGAdPlacementListener, DGAdNetworkListener, DGAdConfig.Listener, DGAdCacheDataBase.Listener,
        DGAdEventListener, Supports.Listener {

    /**
     * Delay in seconds before initAd asks the MAX ad of an interstitial placement to load once
     * self mediation is switched off for it. Rewarded placements use a zero delay instead.
     */
    public static final int INTERSTITIAL_DELAY = 10;
    /**
     * Returned by getVersion and written to the log in init.
     */
    public static final String VERSION_STRING = "1.0.0";

    // ----------------------------------------------------------------------------------------------------------------
    // region Object Lifecycle

    private WeakReference<Activity> mActivity = null;

    public Activity getActivity() {
        return mActivity != null ? mActivity.get() : null;
    }

    /**
     * Filled only by initAd: banner_0 comes first, then keys in the order
     * DGAdConfig.getPlacements() returns them. getPlacement and showAd take the first match, so
     * this order decides which placement serves a name or type.
     */
    private final List<DGAdPlacement> mPlacements = new ArrayList<>();
    /**
     * Host pause state, set by pause() or by the paused context data during initAd. Network loss
     * pauses placements without setting it, so a reconnect can resume them when the host has not
     * paused.
     */
    private boolean mPaused = false;
    /**
     * Set at the start of launch, before the config checks. A launch that stops on a missing
     * config is therefore not repeated by a later eCPM callback.
     */
    private boolean mLaunched = false;
    /**
     * Guards initAd so placements are built at most once. It is set only after a country section
     * has been found.
     */
    private boolean mInitAd = false;
    /**
     * True only while initAd builds placements and schedules loads. During that window isAdReady
     * answers false and countAd answers 0.
     */
    private final AtomicBoolean mIsInitialing = new AtomicBoolean(false);
    // endregion

    public DGAdPlacement getPlacement(String placement) {
        // Linear search that returns the first placement whose name equals the argument, or null.
        // Every wrapper below therefore silently does nothing for an unknown name.
        if (mPlacements != null) {
            for (DGAdPlacement p : mPlacements) {
                if (p.getPlacement().equals(placement)) return p;
            }
        }
        return null;
    }

    public void showPlacement(String placement) {
        DGAdPlacement place = this.getPlacement(placement);
        if (place != null) {
            place.show();
        }
    }

    /**
     * When the mask contains the Admob bit, the GoogleAdManager bit is ORed in before delegating,
     * so a mask of Admob alone becomes Admob|GoogleAdManager. Masks without Admob pass through
     * unchanged.
     */
    public void showWithPlatforms(String placement, long platforms) {
        DGAdPlacement place = this.getPlacement(placement);
        if (null != place) {
            // Admob 平台同时包含 GoogleAdManager
            if ((DGAdPlatform.Admob.getValue() & platforms) > 0) {
                place.showWithPlatforms(platforms | DGAdPlatform.GoogleAdManager.getValue());
            } else {
                place.showWithPlatforms(platforms);
            }
        }
    }

    public void hidePlacement(String placement) {
        DGAdPlacement place = this.getPlacement(placement);
        if (place != null) {
            place.hide();
        }
    }

    /**
     * Asks the placement whether it holds any cached ad; an unknown name reports false.
     */
    public boolean hasCached(String placement) {
        DGAdPlacement placeX = this.getPlacement(placement);
        if (placeX != null) {
            return placeX.hasCached();
        }
        return false;
    }

    /**
     * Passes the platform value through unchanged, without the Admob widening that
     * hasCacheByPlatforms applies.
     */
    public boolean hasCached(String placement, long platform) {
        DGAdPlacement placeX = this.getPlacement(placement);
        if (placeX != null) {
            return placeX.hasCached(platform);
        }
        return false;
    }

    /**
     * Applies the same Admob-to-GoogleAdManager widening as showWithPlatforms before the cache
     * query; an unknown name reports false.
     */
    public boolean hasCacheByPlatforms(String placement, long platforms) {
        DGAdPlacement placeX = this.getPlacement(placement);
        if (placeX != null) {
            // Admob 平台同时包含 GoogleAdManager
            if ((DGAdPlatform.Admob.getValue() & platforms) > 0) {
                return placeX.hasCacheByPlatforms(platforms | DGAdPlatform.GoogleAdManager.getValue());
            } else {
                return placeX.hasCacheByPlatforms(platforms);
            }
        }
        return false;
    }

    /**
     * Counts come from the shared cache database singleton by ad type, not from the placement
     * list.
     */
    public int cacheCount(DGAdType adType) {
        return DGAdCacheDataBase.getInstance().count(adType);
    }

    public int cacheCount(DGAdType adType, long platforms) {
        return DGAdCacheDataBase.getInstance().count(adType, platforms);
    }

    /**
     * Delegates to the placement's enableCache; an unknown name is ignored.
     */
    public void enablePlacement(String placement, boolean enabled) {
        DGAdPlacement place = this.getPlacement(placement);
        if (place != null) {
            place.enableCache(enabled);
        }
    }

    /**
     * Defaults the anchor to Right, whereas initAd and setBannerPosition anchor banners at Center.
     */
    public void showBanner(String placement, boolean top) {
        this.showBanner(placement, top, DGAdAnchor.Right);
    }

    public void showBanner(String placement, boolean top, DGAdAnchor anchor) {
        DGAdPlacement place = this.getPlacement(placement);
        // Non-banner placements are ignored. The position is set before show is called.
        if (place != null && place instanceof DGAdBannerPlacement) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement) place;
            bannerPlacement.setPosition(top, anchor);
            bannerPlacement.show();
        }
    }

    /**
     * Pauses every placement without touching mPaused. Both the host pause and network loss lead
     * here.
     */
    void _pause() {
        DGAdLog.d("_pause");
        if (mPlacements != null) {
            for (DGAdPlacement p : mPlacements) {
                p.pause();
            }
        }
    }

    /**
     * Resumes every placement unconditionally; callers check the pause flag and network state
     * first.
     */
    void _resume() {
        DGAdLog.d("_resume");
        if (mPlacements != null) {
            for (DGAdPlacement p : mPlacements) {
                p.resume();
            }
        }
    }

    @Override
    public void pause() {
        // A second pause while already paused does nothing, so placements get one pause per
        // pause/resume cycle.
        if (!mPaused) {
            mPaused = true;
            _pause();
        }
    }

    @Override
    public void resume() {
        // The flag is cleared even when placements are not resumed here. Placements resume here
        // only after launch and with a connected network; otherwise onNetworkStatusDidChange can
        // resume them later because mPaused is now false.
        if (mPaused) {
            mPaused = false;
            if (mLaunched) {
                DGAdNetwork network = DGAdNetwork.Companion.getInstance(getActivity());
                NetworkInfo info = network.getNetworkInfo();
                if (info != null && info.isConnected()) {
                    // 网络正常才让播放
                    _resume();
                }
                //交由DGAdNetwork自动回调
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // region Listeners

    @Override
    public void onMaxConfigLoaded(DGAdConfig config) {
        DGAdLog.d("onMaxConfigLoaded");
        JSONObject max = DGAdConfig.getInstance().getMaxConfig();
        // A missing MAX config is reported and startup stops here, because Supports.initMAX is
        // never called.
        if (null == max) {
            DGAdHandler.INSTANCE.onException("getMaxConfig is null");
            return;
        }
        // Absent key means false. The value is handed to Supports.initMAX.
        boolean disableAutoRetry = max.optBoolean("disable_auto_retry", false);

        // The listener is registered before initMAX so that onMaxInitialized can reach this
        // object.
        Supports.setListener(this);
        Supports.initMAX(getActivity(), disableAutoRetry);
    }

    @Override
    public void onEcpmConfigLoaded(DGAdConfig config) {
        DGAdLog.d("onEcpmConfigLoaded");
        //根据 ecpm 开始初始化 广告
        launch();
    }

    private void launch() {
        if (mLaunched) {
            return;
        }
        mLaunched = true;

        // Both configs must exist; otherwise the error is reported and no placements are built.
        if (null == DGAdConfig.getInstance().getMaxConfig()) {
            DGAdHandler.INSTANCE.onException("getMaxConfig is null");
            return;
        }
        if (null == DGAdConfig.getInstance().getEcpmConfig()) {
            DGAdHandler.INSTANCE.onException("getEcpmConfig is null");
            return;
        }

        // Debugger mode turns on when the advertising id occurs anywhere inside the test_devices
        // string. The check is a substring match, not a list lookup.
        String testDevices = DGAdRemoteConfig.getInstance().getStringForKey("test_devices", null);
        if ((testDevices != null) && (!testDevices.isEmpty())) {
            String ad_id = Supports.getAdvertisingId();
            if ((ad_id != null) && (testDevices.contains(ad_id))) {
                DataTransferStation.getSettings().setDebuggerEnabled(true);
            }
        }

        // Placements are built for the country stored in settings, which onMaxInitialized fills
        // in.
        String countryCode = DataTransferStation.getSettings().getCountryCode();
        initAd(countryCode);
    }

    private void initAd(String countryCode) {
        DGAdLog.d("initAd: " + countryCode);

        if (mInitAd) {
            return;
        }

        // Lower-casing with Locale.US makes a code such as "US" match the "us" section regardless
        // of the device locale. The code must be non-null here.
        countryCode = countryCode.toLowerCase(Locale.US);
        JSONObject countries;
        JSONObject max = DGAdConfig.getInstance().getMaxConfig();
        // isNull is true both for an absent key and for an explicit JSON null. For example, "br"
        // with no "br" section falls back to the "all" section.
        if (max.isNull(countryCode)) {
            countries = max.optJSONObject("all");
        } else {
            countries = max.optJSONObject(countryCode);
        }
        // Without any country section, the error is reported and mInitAd stays false.
        if (null == countries) {
            DGAdHandler.INSTANCE.onException("initAd config is null!");
            return;
        }

        // From here until the completion callback, isAdReady and countAd short-circuit.
        mInitAd = true;
        mIsInitialing.set(true);

        // An absent amazon_app_key is passed to Supports.init as an empty string.
        String amazonKey = countries.optString("amazon_app_key", "");
        Supports.init(getActivity(), amazonKey);

        // Only the fixed banner_0 key produces a banner placement. Other keys of the banner type
        // are skipped with a warning in the loop below.
        if (countries.has("banner_0")) {
            JSONObject configBanner = countries.optJSONObject("banner_0");
            if (configBanner != null) {
                String id = configBanner.optString("unit_id");
                String amazonId = configBanner.optString("amazon_unit_id");
                String amazonPadId = configBanner.optString("amazon_pad_unit_id");
                DGAdBannerPlacement banner = new DGAdBannerPlacement("banner_0", id, amazonId, amazonPadId, this);
                mPlacements.add(banner);
                // Caching follows the banner-disabled flag. A disabled banner stays in the list
                // but is not shown here, while a visible one is shown at Center on the configured
                // edge.
                boolean hide = DataTransferStation.getContextData().isBannerDisabled();
                banner.enableCache(!hide);
                if (!hide) {
                    // 横幅广告默认显示
                    if (DataTransferStation.getContextData().isBannerVisible()) {
                        boolean top = DataTransferStation.getContextData().isBannerTop();
                        banner.setPosition(top, DGAdAnchor.Center);
                        banner.show();
                    }
                }
            }
        }

        //getPlacements 后台配置的所有广告位
        String[] placements = DGAdConfig.getInstance().getPlacements();
        if (placements != null) {
            for (String key : placements) {
                // 根据Ecpm配置确定支持的全部Adapters
                JSONObject platforms = DGAdConfig.getInstance().getPlatforms(key);
                // Keys without any platform in the eCPM config never become placements, so they
                // cannot be shown or queried.
                if (platforms == null || platforms.length() == 0) {
                    continue;
                }

                DGAdType adType = DGAdConfig.getAdType(key);
                String unit_id = null;
                String amazon_unit_id = null;
                if (DGAdType.Interstitial == adType) {
                    boolean hasVideo = false;
                    // When the country section lacks this key, unit_id and amazon_unit_id stay
                    // null and the placement is still created.
                    if (countries.has(key)) {
                        JSONObject config = countries.optJSONObject(key);
                        if (config != null) {
                            unit_id = config.optString("unit_id");
                            amazon_unit_id = config.optString("amazon_video_unit_id");
                            // A non-empty amazon_video_unit_id wins and marks the placement as
                            // video. Otherwise amazon_unit_id is used and hasVideo stays false.
                            // optString yields an empty string for absent keys.
                            if (TextUtils.isEmpty(amazon_unit_id)) {
                                hasVideo = false;
                                amazon_unit_id = config.optString("amazon_unit_id");
                            } else {
                                hasVideo = true;
                            }
                        }
                    }
                    DGAdInterstitialPlacement adtype = new DGAdInterstitialPlacement(key, unit_id, amazon_unit_id, hasVideo, this);
                    mPlacements.add(adtype);
                    boolean isDisabled = DataTransferStation.getContextData().isInterstitialDisabled();
                    adtype.enableCache(!isDisabled);
                    // The debug flag isStartMaxInit triggers an immediate MAX load for each
                    // placement that has a MAX ad.
                    if (DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isStartMaxInit")) {
                        if (adtype.getMaxAd() != null) {
                            adtype.getMaxAd().loadAd(getActivity());
                        }
                    }
                } else if (DGAdType.RewardedVideo == adType) {
                    if (countries.has(key)) {
                        JSONObject config = countries.optJSONObject(key);
                        if (config != null) {
                            unit_id = config.optString("unit_id");
                            amazon_unit_id = config.optString("amazon_unit_id");
                        }
                    }
                    DGAdRewardedVideoPlacement adtype = new DGAdRewardedVideoPlacement(key, unit_id, amazon_unit_id, this);
                    mPlacements.add(adtype);
                    // Caching follows the rewarded-disabled flag, the same way interstitials
                    // follow theirs.
                    boolean isDisabled = DataTransferStation.getContextData().isRewardedVideoDisabled();
                    adtype.enableCache(!isDisabled);
                    if (DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isStartMaxInit")) {
                        if (adtype.getMaxAd() != null) {
                            adtype.getMaxAd().loadAd(getActivity());
                        }
                    }
                } else {
                    // Banner已经单独处理
                    DGAdLog.w("skip ad type=%s", adType);
                }
            }
        }
        // A value of 1 forces interstitial self mediation off regardless of the country flag.
        // Caching is disabled and the MAX ad load is scheduled INTERSTITIAL_DELAY seconds later.
        int disableSelfFsMediation = DGAdCacheMgr.getDisableSelfFsMediation();
        if (disableSelfFsMediation == 1) {
            com.melteno.googlead.common.utils.DGAdLog.INSTANCE.d("OwlGopherTactic", "DisableSelfFsMediation is true");
            ScheduledExecutorService tSDK = Executors.newScheduledThreadPool(1);
            for (DGAdPlacement placement : mPlacements) {
                if (placement.getAdtype().isInterstitialAd()) {
                    placement.enableCache(false);
                    // DGAdUtils.getActivity() is read when the task runs, not when it is
                    // scheduled.
                    tSDK.schedule(() -> placement.getMaxAd().loadAd(DGAdUtils.getActivity()),
                            INTERSTITIAL_DELAY, TimeUnit.SECONDS);
                }
            }
            // shutdown() stops new submissions only. With the default ScheduledThreadPoolExecutor
            // policy, the delayed loads already queued still run.
            tSDK.shutdown();
        }
        //队列(DGAdRewardedVideoPlacement )缓存加载
        int disableSelfRvMediation = DGAdCacheMgr.getDisableSelfRvMediation();
        // The same forcing applies to rewarded placements, with the MAX load scheduled at zero
        // delay.
        if (disableSelfRvMediation == 1) {
            com.melteno.googlead.common.utils.DGAdLog.INSTANCE.d("OwlGopherTactic", "DisableSelfRvMediation is true");
            ScheduledExecutorService tSDK = Executors.newScheduledThreadPool(1);
            for (DGAdPlacement placement : mPlacements) {
                if (placement.getAdtype().isRewardedAd()) {
                    placement.enableCache(false);
                    tSDK.schedule(() -> placement.getMaxAd().loadAd(DGAdUtils.getActivity()),
                            0, TimeUnit.SECONDS);
                }

            }
            tSDK.shutdown();
        }

        // The country-level disable_self_mediation flag applies only to types whose per-type
        // setting is -1. A setting of 1 was handled above, and any other value leaves self
        // mediation on.
        if (countries.optBoolean("disable_self_mediation", false)) {
            ScheduledExecutorService tSDK = Executors.newScheduledThreadPool(1);
            for (DGAdPlacement placement : mPlacements) {
                if (placement.getAdtype().isInterstitialAd()) {
                    if (disableSelfFsMediation == -1) {
                        placement.enableCache(false);
                        tSDK.schedule(() -> placement.getMaxAd().loadAd(DGAdUtils.getActivity()),
                                INTERSTITIAL_DELAY, TimeUnit.SECONDS);
                    }
                }
                if (placement.getAdtype().isRewardedAd()) {
                    if (disableSelfRvMediation == -1) {
                        placement.enableCache(false);
                        tSDK.schedule(() -> placement.getMaxAd().loadAd(DGAdUtils.getActivity()), 0,
                                TimeUnit.SECONDS);
                    }
                }
            }
            tSDK.shutdown();
        }
        // 回调初始化结束
        boolean disableSelfMediation = countries.optBoolean("disable_self_mediation", false);
        // Reports "Max" when both types ended with self mediation off; a type is off when its
        // setting is 1, or -1 with the country flag set. Every other combination reports
        // "Self+Max", for example interstitial 1 with rewarded 0, or both -1 without the flag.
        if (disableSelfFsMediation == 1 && disableSelfRvMediation == 1) {
            DGAdHandler.INSTANCE.getAdManagerListener().onSdkInitComplete("Max");
        }
        else if (disableSelfFsMediation == -1 && disableSelfRvMediation == 1 && disableSelfMediation) {
            DGAdHandler.INSTANCE.getAdManagerListener().onSdkInitComplete("Max");
        }
        else if (disableSelfFsMediation == 1 && disableSelfRvMediation == -1 && disableSelfMediation) {
            DGAdHandler.INSTANCE.getAdManagerListener().onSdkInitComplete("Max");
        }
        else if (disableSelfFsMediation == -1 && disableSelfRvMediation == -1 && disableSelfMediation) {
            DGAdHandler.INSTANCE.getAdManagerListener().onSdkInitComplete("Max");
        }
        else if (disableSelfFsMediation != 0 && disableSelfRvMediation != 0) {
            DGAdHandler.INSTANCE.getAdManagerListener().onSdkInitComplete("Self+Max");
        }
        else {
            DGAdHandler.INSTANCE.getAdManagerListener().onSdkInitComplete("Self+Max");
        }

        // Cleared only after the completion callback, so queries start answering once the app has
        // been told initialization finished.
        mIsInitialing.set(false);

        // Network monitoring starts only after the placements exist, so status callbacks have
        // something to pause or resume.
        Context context = DGAdUtils.getContext();
        DGAdNetwork network = DGAdNetwork.Companion.getInstance(context);
        network.registerListener(this);
        network.startMonitoring();
        // If the host was already paused, placements start paused and mPaused is set so that a
        // later resume() takes effect. Otherwise the current network status is applied once right
        // away.
        if (DataTransferStation.getContextData().isPaused()) {
            mPaused = true;
            _pause();
        } else {
            this.onNetworkStatusDidChange(network.getNetworkInfo());
        }
    }

    static class BannerPos {
        public boolean top;
        public DGAdAnchor anchor;

        public BannerPos(boolean top, DGAdAnchor anchor) {
            this.top = top;
            this.anchor = anchor;
        }
    }


    @Override
    public void onCacheDidInsert(DGAdCacheDataBase cachedb, final DGAdAdapter adapter) {
        // The cache state is logged only in debugger mode.
        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            DGAdCacheDataBase db = DGAdCacheDataBase.getInstance();
            DGAdLog.d("AdTag %s 新增缓存后:%s", adapter.getAdType(), db.getDescription(adapter.getAdType()));
        }

        // Posted to the main thread with no delay. Each placement whose ad type matches the
        // adapter's is notified of the new adapter; other types are not.
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                for (DGAdPlacement placement : OwlGopherTactic.this.mPlacements) {
                    if (placement.getAdtype() == adapter.getAdType()) {
                        placement.onAdapterCached(adapter);
                    }
                }
            }
        }, 0L);
    }

    @Override
    public void onCacheDidRemove(DGAdCacheDataBase cachedb, final DGAdAdapter adapter) {
        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            DGAdCacheDataBase db = DGAdCacheDataBase.getInstance();
            DGAdLog.d("AdTag %s 移除缓存后:%s", adapter.getAdType(), db.getDescription(adapter.getAdType()));
        }

        // Mirrors the insert path: each placement of the adapter's type learns on the main thread
        // that the adapter left the cache.
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                for (DGAdPlacement placement : OwlGopherTactic.this.mPlacements) {
                    if (placement.getAdtype() == adapter.getAdType()) {
                        placement.onAdapterRemoved(adapter);
                    }
                }
            }
        }, 0L);
    }

    @Override
    public boolean onAdDidLoadEvent(DGAdEvent event) {
        // The first placement of the event's type that returns a non-null result consumes the
        // event and ends the search. The method returns false when none does, including before
        // initAd.
        for (DGAdPlacement p : mPlacements) {
            if (p.getAdtype() == event.getAdType()) {
                if (p.onAdDidLoadEvent(event) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onNetworkStatusDidChange(NetworkInfo network) {
        // A null NetworkInfo counts as offline. Going offline pauses placements without changing
        // mPaused; coming online resumes them only when the host has not paused.
        boolean available = (network != null && network.isConnected());
        if (available) {
            if (!mPaused) {
                _resume();
            }
        } else {
            _pause();
        }
    }

    @Override
    public void onMaxInitialized(String currentCountry) {
        // Country precedence: a non-empty country from MAX overwrites settings. Otherwise a stored
        // country is kept, and only when none is stored is one derived through DGAdUtil.
        if (!TextUtils.isEmpty(currentCountry)) {
            DataTransferStation.getSettings().setCountryCode(currentCountry);
        } else {
            if (TextUtils.isEmpty(DataTransferStation.getSettings().getCountryCode())) {
                currentCountry = DGAdUtil.getCountryCode(getActivity());
                DataTransferStation.getSettings().setCountryCode(currentCountry);
            }
        }
        Activity activity = getActivity();
        // When the weak reference has lost the Activity, AppContext supplies the context for the
        // eCPM config request, which is the next step toward launch.
        Context act = activity != null ? activity.getApplicationContext() : AppContext.getContext();
        DGAdConfig.getInstance().asyncEcpmConfig(act);
    }
    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region DGAdPlacementListener

    //广告开始请求事件
    @Override
    public void onAdStartLoad(DGAdType adType, String mediation) {
        // Relays to the app listener held by DGAdHandler; the callbacks below do the same and drop
        // the placement argument.
        DGAdHandler.INSTANCE.getAdManagerListener().onAdStartLoad(adType, mediation);
    }

    @Override
    public void onPlacementRevenuePaid(DGAdPlacement placement, DGAdInfo adInfo) {
        // Revenue goes to the separate revenue listener rather than the manager listener.
        DGAdHandler.INSTANCE.getAdRevenueListener().onAdRevenuePaid(adInfo);
    }

    /**
     * Refresh success and failure are not forwarded anywhere.
     */
    @Override
    public void onPlacementRefreshed(DGAdPlacement placement, String unitId) {
    }

    @Override
    public void onPlacementDidFailToRefresh(DGAdPlacement placement, String unitId) {
    }

    //广告加载成功事件
    @Override
    public void onPlacementLoaded(DGAdPlacement placement, DGAdInfo adInfo) {
        DGAdHandler.INSTANCE.getAdManagerListener().onAdLoaded(adInfo);
    }

    //广告加载失败事件
    @Override
    public void onPlacementLoadFailed(DGAdPlacement placement, DGAdInfo adInfo) {
        // A missing unit id is sent as an empty string, and the reason is always the fixed text
        // "load fail".
        String unitId = adInfo.getUnitId() == null ? "" : adInfo.getUnitId();
        DGAdHandler.INSTANCE.getAdManagerListener().onAdLoadFailed(unitId, "load fail");
    }

    //广告点击事件
    @Override
    public void onPlacementClicked(DGAdPlacement placement, DGAdInfo adInfo) {
        DGAdHandler.INSTANCE.getAdManagerListener().onAdClicked(adInfo);
    }

    //广告展示事件
    @Override
    public void onPlacementDisplayed(DGAdPlacement placement, DGAdInfo adInfo) {
        DGAdHandler.INSTANCE.getAdManagerListener().onAdDisplayed(adInfo);
    }

    //广告隐藏事件
    @Override
    public void onPlacementHidden(DGAdPlacement placement, DGAdInfo adInfo) {
        DGAdHandler.INSTANCE.getAdManagerListener().onAdHidden(adInfo);
    }

    //广告展示失败事件
    @Override
    public void onPlacementDisplayFailed(DGAdPlacement placement, DGAdInfo adInfo) {
        DGAdHandler.INSTANCE.getAdManagerListener().onAdDisplayFailed(adInfo);
    }

    @Override
    public void onRewardedVideoStarted(DGAdPlacement placement, DGAdInfo adInfo) {
        DGAdHandler.INSTANCE.getAdManagerListener().onRewardedVideoStarted(adInfo);
    }

    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo adInfo) {
        DGAdHandler.INSTANCE.getAdManagerListener().onRewardedVideoCompleted(adInfo);
    }

    @Override
    public void onUserRewarded(DGAdPlacement placement, DGAdInfo adInfo, DGAdReward reward) {
        DGAdHandler.INSTANCE.getAdManagerListener().onUserRewarded(adInfo, reward);
    }

    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region managerListener
    @Override
    public void init(Activity act) {
        Log.d("DGAd", "OwlGopherTactic VERSION_STRING=" + getVersion());
        com.melteno.googlead.common.utils.DGAdLog.INSTANCE.d("Version", "tactic_owl_gopher_version : 3.1.3");
        // Activity, banner size, context, network instance and cache listener are all set before
        // the config request, because the config callbacks later lead into initAd, which reads
        // them.
        mActivity = new WeakReference<Activity>(act);

        DGAdBannerView.setBannerSize(DataTransferStation.INSTANCE.getBannerSize());

        DGAdUtils.setContext(act);
        DGAdNetwork.Companion.getInstance(act);
        DGAdCacheDataBase.getInstance().setListener(this);
        // Start is announced as "Self+Max" only when an app listener exists. The completion
        // callback from initAd may report "Max" instead.
        if (DGAdHandler.INSTANCE.getAdManagerListener() != null) {
            DGAdHandler.INSTANCE.getAdManagerListener().onSdkInitStart("Self+Max");
        }
        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            // In debugger mode, StrictMode on this thread logs every detected violation and also
            // shows a dialog.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyDialog().build());
        }
        Context context = act.getApplicationContext();
        // The listener is registered before asyncMaxConfig so that the MAX config callback arrives
        // here.
        DGAdConfig.getInstance().setListener(this);
        DGAdConfig.getInstance().asyncMaxConfig(context);
    }

    @Override
    public void disableAd(DGAdType adType) {
        // Goes through enablePlacement by name, so with duplicate names only the first placement
        // of that name is changed.
        for (DGAdPlacement p : mPlacements) {
            if (p.getAdtype() == adType) {
                enablePlacement(p.getPlacement(), false);
            }
        }
    }

    @Override
    public void setBannerPosition(boolean top) {
        // Moves each banner placement to Center on the chosen edge; unlike showBanner, it does not
        // call show.
        for (DGAdPlacement p : mPlacements) {
            if (p.getAdtype() == DGAdType.Banner) {
                DGAdBannerPlacement b = (DGAdBannerPlacement) p;
                b.setPosition(top, DGAdAnchor.Center);
            }
        }
    }

    @Override
    public void hideBanner() {
        // Hides banners through hidePlacement by name.
        for (DGAdPlacement p : mPlacements) {
            if (p.getAdtype() == DGAdType.Banner) {
                hidePlacement(p.getPlacement());
            }
        }
    }

    //是否有可用缓存
    @Override
    public boolean isAdReady(DGAdType adType, Long originPlatforms, Long newPlatforms) {
        boolean result = false;
        //不支持同时指定两种平台参数
        if (null != originPlatforms && null != newPlatforms) {
            DGAdHandler.INSTANCE.onException("Not Supported!");
            return result;
        }

        if (mIsInitialing.get()) {
            return result;
        }

        // There are three modes. With no platforms, any cache counts. originPlatforms passes
        // through unchanged. newPlatforms goes through hasCacheByPlatforms with its Admob
        // widening. The first placement of the type that has a cache makes the answer true.
        if (originPlatforms == null && newPlatforms == null) {
            for (DGAdPlacement p : mPlacements) {
                if (p.getAdtype() == adType) {
                    if (hasCached(p.getPlacement())) return true;
                }
            }
        } else if (null != originPlatforms) {
            for (DGAdPlacement p : mPlacements) {
                if (p.getAdtype() == adType) {
                    if (hasCached(p.getPlacement(), originPlatforms)) return true;
                }
            }
        } else {
            for (DGAdPlacement p : mPlacements) {
                if (p.getAdtype() == adType) {
                    if (hasCacheByPlatforms(p.getPlacement(), newPlatforms)) return true;
                }
            }
        }

        return result;
    }

    //缓存队列中广告的个数
    @Override
    public int countAd(DGAdType adType, Long originPlatforms, Long newPlatforms) {
        int count = 0;
        //不支持 newPlatforms 参数
        if (null != newPlatforms) {
            DGAdHandler.INSTANCE.onException("Not Supported!");
            return count;
        }

        if (mIsInitialing.get()) {
            return count;
        }

        // Counts come from the cache database, so they cover the whole ad type rather than a
        // single placement.
        if (null == originPlatforms) {
            return cacheCount(adType);
        } else {
            return cacheCount(adType, originPlatforms);
        }
    }

    //展示广告
    @Override
    public void showAd(String token, DGAdType adType, Long platforms) {
        // Only the first placement of the requested type is used, and the token is set on it
        // before showing. When platforms are given, the Admob widening in showWithPlatforms
        // applies.
        if (platforms == null) {
            for (DGAdPlacement p : mPlacements) {
                if (p.getAdtype() == adType) {
                    p.setToken(token);
                    showPlacement(p.getPlacement());
                    break;
                }
            }
        } else {
            for (DGAdPlacement p : mPlacements) {
                if (p.getAdtype() == adType) {
                    p.setToken(token);
                    showWithPlatforms(p.getPlacement(), platforms);
                    break;
                }
            }
        }
    }

    private void interstitialMemoryPause() {
        if (mPlacements == null) {
            return;
        }
        for (DGAdPlacement p : mPlacements) {
            if (p instanceof DGAdInterstitialPlacement) {
                p.memoryPause();
            }
        }
    }

    private void interstitialMemoryResume() {
        if (mPlacements == null) {
            return;
        }
        for (DGAdPlacement p : mPlacements) {
            if (p instanceof DGAdInterstitialPlacement) {
                p.memoryResume();
            }
        }
    }

    private void rewardedVideoMemoryPause() {
        if (mPlacements == null) {
            return;
        }

        for (DGAdPlacement p : mPlacements) {
            if (p instanceof DGAdRewardedVideoPlacement) {
                p.memoryPause();
            }
        }
    }

    private void rewardedVideoMemoryResume() {
        if (mPlacements == null) {
            return;
        }
        for (DGAdPlacement p : mPlacements) {
            if (p instanceof DGAdRewardedVideoPlacement) {
                p.memoryResume();
            }
        }
    }

    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region Manager Interface


    @Override
    public String getVersion() {
        return VERSION_STRING;
    }
    // endregion
}
