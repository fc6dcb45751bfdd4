/*
 * Wraps an AppLovin MAX adaptive banner in a lazily created DGAdBannerView and reports its load,
 * display, click and revenue events to the placement listener as DGAdInfo objects. The first
 * show() builds the MaxAdView and loads it, optionally after an Amazon bid. Later show() and
 * hide() calls only toggle visibility and auto-refresh. When AdMob or Google Ad Manager serves the
 * ad, that ad's paid-event callback is hooked so buildInfo can report the exact revenue instead of
 * an estimate.
 */
package com.melteno.tactic.owl.base.placement;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.melteno.admobadapter.AdmobHelper;
import com.melteno.amazonadapter.AmazonHelper;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdRevenueSource;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper;
import com.melteno.tactic.owl.base.DGAdBannerView;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.type.DGAdAnchor;
import com.melteno.tactic.owl.base.util.DGAdInfoBuilder;
import com.melteno.tactic.owl.base.util.DGAdUtils;
import com.melteno.tactic.owl.base.util.Supports;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.UUID;

/**
 * Acts as the listener for the MaxAdView's ad and revenue events, and for the Google SDK's paid
 * events.
 */
public class DGAdBannerPlacement extends DGAdPlacement implements MaxAdViewAdListener, MaxAdRevenueListener,
        OnPaidEventListener {
    private final String mUnitId;
    private final String mAmazonUnitId;
    private final String mAmazonPadUnitId;
    /**
     * Null until the first show(). Its null check is what keeps show() from creating and loading a
     * second view.
     */
    private MaxAdView mAdView;

    private DGAdBannerView mBannerView = null;
    /**
     * True between show() and hide(). It keeps repeated calls to either method from acting twice,
     * and lets onAdLoaded reveal the banner only while it is meant to be shown.
     */
    private boolean mShown = false;
    /**
     * Last ad reported by onAdLoaded. Nothing in this class clears it, so hasCached stays true
     * after hide().
     */
    private MaxAd mMaxAd;
    /**
     * Shared by every DGAdInfo built between two displays; onAdDisplayed resets it.
     */
    protected String mTransactionId;
    /**
     * Set from a Google paid event and reset to 0 on each load. Zero or less means no exact
     * revenue is known and buildInfo may fall back to an eCPM estimate.
     */
    private double revenueValue = 0;
    private String revenueCurrency = "USD";
    private boolean isAdmobAd = false;
    private String revenueSource = "Max";

    public DGAdBannerPlacement(String tag, String unitId, String amazonUnitId, String amazonPadUnitId,
                               DGAdPlacementListener listener) {
        super(tag, listener);
        // An empty debug value keeps the given unitId; any other value replaces it as the MAX unit
        // id.
        if(DataTransferStation.INSTANCE.getDebugSettings().optString("debug_owl_max_banner_unit_id").isEmpty()){
            mUnitId = unitId;
        }else{
            mUnitId = DataTransferStation.INSTANCE.getDebugSettings().optString("debug_owl_max_banner_unit_id");
        }
        mAmazonUnitId = amazonUnitId;
        mAmazonPadUnitId = amazonPadUnitId;
    }

    /**
     * Returns null until an ad has loaded, so callers must handle a missing grade.
     */
    public DGAdGrade getGrade() {
        if (mMaxAd != null) {
            return Supports.getGrade(mMaxAd);
        }
        return null;
    }

    public DGAdPlatform getPlatform() {
        if (mMaxAd != null) {
            return Supports.getAdPlatform(mMaxAd);
        }
        return null;
    }

    @Override
    public boolean hasCached() {
        return mMaxAd != null;
    }

    @Override
    public boolean hasCached(long grade) {
        if (hasCached()) {
            DGAdGrade adGrade = getGrade();
            return adGrade != null && adGrade.isHit(grade);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasCacheByPlatforms(long platforms) {
        if (hasCached()) {
            DGAdPlatform adPlatform = getPlatform();
            return adPlatform != null && adPlatform.isHit(platforms);
        } else {
            return false;
        }
    }

    /**
     * 获取owl的bannerview，没有会自己创建
     *
     * @return bannerview
     */
    public DGAdBannerView getBannerView() {
        // Created only once. Later calls reuse the same view, so the MaxAdView stays inside it
        // across hide and show.
        if (mBannerView == null) {
            final Context context = DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(context);
        }
        // Attaches the view only while it has no parent. If the parent layout is missing, the view
        // is still returned, unattached, and only an error is logged.
        if (mBannerView.getParent() == null) {
            final RelativeLayout adParentLayout = DGAdUtils.getAdParentLayout();
            if (adParentLayout != null) {
                adParentLayout.addView(mBannerView);
            } else {
                DGAdLog.e("adParentLayout is null!");
            }

        }
        return mBannerView;
    }

    private RelativeLayout.LayoutParams getBbannerLayoutParams() {
        final Context context = DGAdUtils.getContext();
        // 300 by 250 dp is turned into pixels for the current display density, giving a view
        // centred in its RelativeLayout parent.
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics());
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
        final RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width, height);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return rlParams;
    }


    /**
     * 设置banner的位置
     *
     * @param isTop    非顶即底
     * @param position 靠左，靠中，靠右
     */
    public void setPosition(boolean isTop, DGAdAnchor position) {
        getBannerView().setPosition(isTop, position);
    }

    @Override
    public void show() {
        super.show();
        // Acts only on the first show after a hide, and only while the placement is enabled. The
        // ad is created and loaded only on the very first such call; later calls just resume
        // auto-refresh.
        if (!mShown && isEnabled()) {
            mShown = true;
            getBannerView().setVisibility(View.VISIBLE);
            if (mAdView == null) {
                final Activity activity = DGAdUtils.getActivity();
                loadAd(activity);
            }
            resumeRefreshTimer();
        }
    }

    @Override
    public void hide() {
        // Hiding without an earlier show does nothing, so the refresh timer is paused only once.
        if (mShown) {
            mShown = false;
            getBannerView().setVisibility(View.GONE);
            pauseRefreshTimer();
        }
    }

    @Override
    public void pauseRefreshTimer() {
        // The base timer state is updated before the MaxAdView itself stops refreshing.
        super.pauseRefreshTimer();
        // 隐藏bannder，并停止广告刷新计时器
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void resumeRefreshTimer() {
        super.resumeRefreshTimer();
        // 显示bannder，并启动广告刷新计时器
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.startAutoRefresh();
        }
    }

    @Override
    protected void stopRefreshTimer() {
        super.stopRefreshTimer();
        // Does the same work as pauseRefreshTimer, but is called through the stop path of the base
        // class.
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    /**
     * 隐藏banner
     */
    public void cleanAd() {
        hide();
    }

    private void createBannerAd(Activity activity) {
        // Returns at once if the view exists, so the view is built only once.
        if (mAdView != null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        // The MaxAdView gets the application context, while the adaptive size below still reads
        // the Activity.
        mAdView = new MaxAdView(mUnitId, context);
        mAdView.setListener(this);

        mAdView.setRevenueListener(this);
        // Takes the adaptive banner height in dp for this Activity and converts it to pixels; the
        // width fills the parent.
        int heightPx = AppLovinSdkUtils.dpToPx(context, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        mAdView.setExtraParameter("adaptive_banner", "true");
        try {
            // A RuntimeException from addView goes to DGAdHandler instead of out of show().
            getBannerView().addView(mAdView);
        } catch (RuntimeException e) {
            DGAdHandler.INSTANCE.onException(e);
        }

    }

    private void loadAd(Context context) {
        // The cast requires the context to be an Activity; show() passes the one from DGAdUtils.
        createBannerAd((Activity) context);
        MaxAdFormat bannerFormat = MaxAdFormat.BANNER;
        String unitid = mAmazonUnitId;

        // Tablets switch to the LEADER size and the pad Amazon unit. Otherwise the standard BANNER
        // size and phone unit id are used.
        if (AppLovinSdkUtils.isTablet(context.getApplicationContext())) {
            bannerFormat = MaxAdFormat.LEADER;
            unitid = mAmazonPadUnitId;
        }

        // With no Amazon unit id for this device type, MAX loads directly without an Amazon bid.
        if (unitid != null && !unitid.isEmpty()) {
            try {
                AppLovinSdkUtils.Size size = bannerFormat.getSize();
                AmazonHelper.INSTANCE.loadAmazonBannerAd(unitid, size.getWidth(), size.getHeight(), new AmazonHelper.AmazonCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        // The Amazon response, or the error on failure, is passed to MAX as a
                        // local extra, so MAX loads in either case.
                        mAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        mAdView.loadAd();
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        mAdView.setLocalExtraParameter("amazon_ad_error", adError);
                        mAdView.loadAd();
                    }
                });

            } catch (Exception e) {
                // The MAX load still runs when the Amazon request throws; only builds with the
                // debugger enabled then rethrow it.
                mAdView.loadAd();
                if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                    throw new IllegalArgumentException(e);
                }
            }
        } else {
            mAdView.loadAd();
        }
    }


    @Override
    public void onAdExpanded(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdExpanded:%s", ad.getAdUnitId());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdCollapsed:%s", ad.getAdUnitId());
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Kept before anything else so that hasCached, getGrade and getPlatform reflect the newest
        // ad.
        mMaxAd = ad;

        com.melteno.googlead.common.utils.DGAdLog.INSTANCE.d("DGAdRewardedVideoPlacement", "banner : " + ad.getNetworkName());

        // Revenue data from the previous ad is cleared; a paid event for this ad sets it again.
        revenueValue = 0;
        revenueCurrency = "USD";
        revenueSource = "Max";
        String source = ad.getNetworkName();
        // Network names are matched by lowercase substring. For example, a name containing both
        // "admob" and "native" hooks the AdMob native ad, and any other AdMob name hooks the
        // banner AdView.
        if (!TextUtils.isEmpty(source) && source.toLowerCase().contains("admob")) {
            isAdmobAd = true;
            if (source.toLowerCase().contains("native")) {
                NativeAd nativeAd = AdmobHelper.getNativeAd(ad);
                if (nativeAd != null) nativeAd.setOnPaidEventListener(this);
            } else {
                AdView adView = AdmobHelper.getBannerAdView(ad);
                if (adView != null) adView.setOnPaidEventListener(this);
            }
        }
        // A name containing "ad manager" hooks the Google Ad Manager view through the MAX adapter
        // and marks the revenue source as Ad Manager.
        if (!TextUtils.isEmpty(source) && source.toLowerCase().contains("ad manager")) {
            GoogleAdManagerMediationAdapter gAdapter = GoogleAdManagerHelper.getGamMAXAdapter(ad);
            isAdmobAd = false;
            if (source.toLowerCase().contains("native")) {
                NativeAd nativeAd = GoogleAdManagerHelper.getNativeAd(gAdapter);
                if (nativeAd != null) nativeAd.setOnPaidEventListener(this);
            } else {
                AdManagerAdView adView = GoogleAdManagerHelper.getBannerAdView(gAdapter);
                if (adView != null) adView.setOnPaidEventListener(this);
            }
        }

        // The container is made visible again only while the placement counts as shown.
        if (mShown) {
            getBannerView().setVisibility(View.VISIBLE);
        }
        DGAdLog.d("DGAdBannerPlacement onAdLoaded:%s", ad.getAdUnitId());
        if (mListener != null) {
            // The same info object goes both to the placement listener and to the A/B test
            // listener.
            DGAdInfo info = buildInfo(ad, false);
            mListener.onPlacementLoaded(this, info);
            DGAdHandler.INSTANCE.getAdABTestListener().onABTestCallback(info);
        }

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // Clearing the id makes buildInfo generate a new UUID, so each display starts a new
        // transaction. Later clicks and revenue events share that id.
        mTransactionId = null;
        DGAdLog.d("DGAdBannerPlacement onAdDisplayed:%s", ad.getAdUnitId());
        if (mListener != null) {

            DGAdInfo info = buildInfo(ad, false);
            mListener.onPlacementDisplayed(this, info);

        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdHidden:%s", ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        DGAdLog.d("DGAdBannerPlacement onAdClicked:%s", ad.getAdUnitId());
        if (mListener != null) {

            DGAdInfo info = buildInfo(ad, false);
            mListener.onPlacementClicked(this, info);

        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        DGAdLog.d("DGAdBannerPlacement onAdLoadFailed:%s", error.getMessage());

        DGAdInfo info = null;
        // Without a waterfall the A/B test listener is still called, but with a null info.
        if (error.getWaterfall() != null) {
            info = DGAdInfoBuilder.build(error.getWaterfall().getTestName(), adUnitId, DGAdType.Banner);
        }
        DGAdHandler.INSTANCE.getAdABTestListener().onABTestCallback(info);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        DGAdLog.e("DGAdBannerPlacement onAdDisplayFailed:%s", error.getMessage());

    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        if (mListener != null) {
            // The listener is called on the main thread after 500 ms. A Google paid event that
            // arrives within that time has already set revenueValue before buildInfo reads it.
            DGAdHandler.INSTANCE.postInMain(() -> {
                DGAdInfo info = buildInfo(ad, true);
                mListener.onPlacementRevenuePaid(DGAdBannerPlacement.this, info);
            }, 500);
        }
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // Divides the micros value by 1000; for example, 2,500 micros is stored as 2.5.
        revenueValue = adValue.getValueMicros() / 1000.0;
        revenueCurrency = adValue.getCurrencyCode();
        // The flag set in onAdLoaded decides whether the revenue source is Admob or
        // GoogleAdManager.
        if (isAdmobAd) {
            revenueSource = DGAdRevenueSource.Admob.name();
        } else {
            revenueSource = DGAdRevenueSource.GoogleAdManager.name();
        }
        DGAdLog.d("DGAdBannerPlacement 真实Banner价格:%s", revenueValue);
    }

    private String getTransactionId() {
        // An empty id is replaced with a random UUID. The same id is then returned until
        // onAdDisplayed clears it.
        if (TextUtils.isEmpty(mTransactionId)) {
            mTransactionId = UUID.randomUUID().toString();
        }
        return mTransactionId;
    }

    private DGAdInfo buildInfo(MaxAd ad, boolean isRevenueCallbacked) {
        DGAdInfo info = DGAdInfoBuilder.build(ad, getToken(), getTransactionId(), revenueValue, revenueCurrency, revenueSource);

        // Used only when no paid event has given an exact value, and only for AdMob ads. The eCPM
        // comes from the network placement, and revenue is taken as eCPM / 1000. For example, an
        // eCPM of 3.0 gives a revenue of 0.003.
        if (revenueValue <= 0) {
            if (DGAdPlatform.Admob.equals(info.getPlatform())) {
                double ecpm = getPrice(ad.getNetworkPlacement());
                if (ecpm > 0) {
                    info.setEcpm(ecpm);
                    info.setRevenue(ecpm * 0.001);
                    // Only the revenue callback reports this fallback to DGAdHandler as an
                    // exception. Load, display and click info use the estimate without reporting
                    // it.
                    if (isRevenueCallbacked) {
                        DGAdHandler.INSTANCE.onException("admob banner 获取不到真实收入!");
                    }
                }
            }
        }
        return info;
    }
}
