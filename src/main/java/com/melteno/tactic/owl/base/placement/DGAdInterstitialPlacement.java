/*
 * Runs one interstitial placement over two ad pipelines: self-managed DGAdInterstitialAdapter
 * instances, and a Max interstitial built in the constructor. Showing pops a cached adapter and
 * calls showAd on it. Adapter load, fail and expiry callbacks go to the cache manager, while
 * display, click, hide and revenue events go to the placement listener as DGAdInfo. When a Max ad
 * is served by AdMob or Google Ad Manager, the placement registers itself as that ad's paid-event
 * listener. onPaidEvent then overwrites the shared revenue fields that every later Max report
 * reads.
 */
package com.melteno.tactic.owl.base.placement;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.melteno.admobadapter.AdmobHelper;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdRevenueSource;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper;
import com.melteno.tactic.owl.base.adapter.DGAdInterstitialAdapter;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.internal.DGAdCacheMgr;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.max.DGAdMaxAd;
import com.melteno.tactic.owl.base.max.DGAdMaxAdAdapter;
import com.melteno.tactic.owl.base.max.DGAdMaxInterstitial;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdInfoBuilder;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Map;

public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdInterstitialAdapter.Listener,
		DGAdMaxAd.Listener, OnPaidEventListener {
	/**
	 * Cleared before each self-adapter show and set on that adapter's click, so it only reflects
	 * the ad currently being shown.
	 */
	private       boolean mClicked        = false;

	// 收益:金额、币种、来源
	private        double         revenueValue    = 0d;
	/**
	 * The revenue fields are shared by all Max callbacks, reset on each Max load and overwritten
	 * by onPaidEvent.
	 */
	private        String         revenueCurrency = "USD";
	private        String         revenueSource   = "Max";
	/**
	 * Set from the network name at load time and read only by onPaidEvent to pick the revenue
	 * source; networks other than AdMob and Ad Manager leave it unchanged.
	 */
	private        boolean        isAdmobAd       = false;


	public DGAdInterstitialPlacement(String placementId, String unitId, String amazonUnitId,
									 boolean isVideoFormat, DGAdPlacementListener listener) {
		super(placementId, listener);
		// A cache-wide Max full-screen unit id takes precedence over the passed unitId when
		// non-empty; if it is empty, unitId is used.
		String maxFsUnitId = DGAdCacheMgr.getMaxFsUnitId();
		String fsUnitId = "";
		if (!TextUtils.isEmpty(maxFsUnitId)) {
			fsUnitId = maxFsUnitId;
		} else {
			fsUnitId = unitId;
		}
		String maxInterId = DataTransferStation.INSTANCE.getDebugSettings().optString("debug_owl_max_inter_unit_id");
		String maxUnitId = "";
		// The debug override applies only when the debugger is enabled and the setting is
		// non-empty; in every other case the full-screen id chosen above is used.
		if (!DataTransferStation.getSettings().isDebuggerEnabled() || maxInterId.isEmpty()) {
			maxUnitId = fsUnitId;
		} else {
			maxUnitId = maxInterId;
		}
		// The subscription discount comes from this placement's option data and is handed to the
		// Max interstitial.
		double subsDiscount = getPlacementData().getOption().getSubsDiscount();
		maxAd = new DGAdMaxInterstitial(maxUnitId, amazonUnitId, isVideoFormat,
				subsDiscount, this);
	}

	/**
	 * A null or invalidated adapter is reported through onException and nothing is shown.
	 * Otherwise the adapter becomes current before showAd and is cleared again in the dismiss or
	 * hide callbacks.
	 */
	private void showAdapter(DGAdAdapter adapter) {
		if (adapter == null || adapter.isInvalidated()) {
			if (adapter == null) {
				DGAdHandler.INSTANCE.onException("DGAdInterstitialPlacement showAdapter:null");
			} else {
				DGAdHandler.INSTANCE.onException("DGAdInterstitialPlacement showAdapter:" + adapter.getPlatform());
			}
			return;
		}
		DGAdLog.d("DGAdInterstitialPlacement showAdapter:%s", adapter.getPlatformId());
		mClicked = false;
		setCurrentAdapter(adapter);
		adapter.showAd();
	}

	@Override
	public void show() {
		super.show();
		// If the cache yields null, showAdapter reports it as an exception instead of showing
		// anything.
		DGAdAdapter adapter = popCache();
		showAdapter(adapter);
	}

	@Override
	public void showWithPlatforms(long platforms) {
		super.showWithPlatforms(platforms);

		// Unlike show(), a missing cached adapter here is only logged and never reaches
		// showAdapter.
		DGAdAdapter adapter = popCache(platforms);
		if (adapter != null) {
			showAdapter(adapter);
		} else {
			DGAdLog.e("showADByPlatforms no cache!");
		}
	}

	@Override
	public DGAdAdapter adapterForPlatform(String platformId) {
		DGAdAdapter adapter = super.adapterForPlatform(platformId);
		// An invalidated adapter is reported to the cache manager as an ADAPTER_NOT_FOUND load
		// failure, and null is returned in its place.
		if (adapter != null && adapter.isInvalidated()) {
			onInterstitialFailed((DGAdInterstitialAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
			adapter = null;
		}
		return adapter;
	}

	@Override
	public DGAdAdapter buildAdapter(String platformId) {
		Map<String, Object> info = getPlatformInfo(platformId);
		// Each built adapter gets this placement as its listener, so its events arrive in the
		// onInterstitial* methods below.
		DGAdInterstitialAdapter adapter = new DGAdInterstitialAdapter(platformId, info, getAdtype(), this);
		return adapter;
	}

	@Override
	public void onInterstitialStartLoad() {
		if (mListener != null) {
			// The source tag "Self" separates this pipeline from the Max pipeline, which reports
			// "Max" in onAdStartLoad.
			mListener.onAdStartLoad(DGAdType.Interstitial, "Self");
		}
	}

	@Override
	public void onInterstitialLoaded(DGAdInterstitialAdapter adapter) {
		DGAdLog.v("onInterstitialLoaded:%s", adapter.getPlatformId());

		getCacheMgr().onAdLoaded(adapter);

		if (mListener != null) {
			mListener.onPlacementLoaded(this, adapter.getAdInfo());
		}
	}

	@Override
	public void onInterstitialFailed(DGAdInterstitialAdapter adapter, DGAdErrorCode errorCode) {
		DGAdLog.v("onInterstitialFailed:%s", adapter.getPlatformId());

		getCacheMgr().onAdFailedToLoad(adapter, errorCode);
	}

	@Override
	public void onInterstitialShown(DGAdInterstitialAdapter adapter) {
		DGAdLog.v("onInterstitialShown:%s", adapter.getPlatformId());
		// Stamps the placement token onto the adapter's info before it reaches the listener;
		// onRevenuePaid does the same.
		adapter.getAdInfo().setToken(getToken());
		if (mListener != null) {
			mListener.onPlacementDisplayed(this, adapter.getAdInfo());
		}
	}

	@Override
	public void onInterstitialClicked(DGAdInterstitialAdapter adapter) {
		DGAdLog.v("onInterstitialClicked:%s", adapter.getPlatformId());
		mClicked = true;
		if (mListener != null) {
			mListener.onPlacementClicked(this, adapter.getAdInfo());
		}
	}

	@Override
	public void onLeaveApplication(DGAdInterstitialAdapter adapter) {
		DGAdLog.v("onLeaveApplication:%s", adapter.getPlatformId());
	}

	@Override
	public void onInterstitialDismissed(DGAdInterstitialAdapter adapter) {
		DGAdLog.v("onInterstitialDismissed:%s", adapter.getPlatformId());

		// 如果开通周期订阅，需要立即刷新广告
		if (adapter.isSubs()) {
			// After a subscription ad is dismissed, both the interstitial and the rewarded caches
			// are refreshed.
			DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
			DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
		}

		if (mListener != null) {
			mListener.onPlacementHidden(this, adapter.getAdInfo());
		}
		// The current adapter is cleared only after the listener has seen the hidden event.
		setCurrentAdapter(null);
	}

	@Override
	public void onInterstitialExpired(DGAdInterstitialAdapter adapter) {
		DGAdLog.v("onInterstitialExpired:%s", adapter.getPlatformId());

		getCacheMgr().onCacheExpired(adapter);
	}

	@Override
	public void onRevenuePaid(DGAdInterstitialAdapter adapter) {
		adapter.getAdInfo().setToken(getToken());
		if (mListener != null) {
			mListener.onPlacementRevenuePaid(this, adapter.getAdInfo());
		}
	}

	@Override
	public void onAdStartLoad(DGAdType adType) {
		if (mListener != null) {
			mListener.onAdStartLoad(adType, "Max");
		}
	}

	@Override
	public void onAdLoaded(DGAdMaxAd ad) {
		DGAdMaxAdAdapter adapter = ad.getAdapter();
		com.melteno.googlead.common.utils.DGAdLog.INSTANCE.d("DGAdInterstitialPlacement", "插屏 : "+ ad.getMaxAd().getNetworkName());
		// The Max ad's adapter is pushed into the shared cache database before the
		// network-specific handling.
		DGAdCacheDataBase.getInstance().pushCache(adapter);
		MaxAd maxAd = ad.getMaxAd();//默认是max聚合的广告

		// Revenue is reset on every load, so an ad that gets no paid event reports 0 in USD from
		// Max rather than the previous ad's value and source.
		revenueValue    = 0d;
		revenueCurrency = "USD";
		revenueSource   = "Max";
		String networkName = maxAd.getNetworkName();
		// Matching is a case-insensitive substring test, so "AdMob" takes this branch and "Google
		// Ad Manager" takes the next. A name containing both strings ends with isAdmobAd false.
		if (!TextUtils.isEmpty(networkName) && networkName.toLowerCase().contains("admob")){
			DGAdLog.d("DGAdInterstitialPlacement admob插屏价格:%s", ad.getAdapter().getFloorEcpm());
			InterstitialAd admobMAxAd = AdmobHelper.getInterstitialAd(maxAd);//专属admob广告
			isAdmobAd = true;
			// The paid listener is attached only when the helper returns the underlying ad;
			// otherwise revenue stays at the reset defaults.
			if (admobMAxAd != null) admobMAxAd.setOnPaidEventListener(this);
		}
		if (!TextUtils.isEmpty(networkName) && networkName.toLowerCase().contains("ad manager")){
			DGAdLog.d("DGAdInterstitialPlacement google插屏价格:%s", ad.getAdapter().getFloorEcpm());
			AdManagerInterstitialAd googleMaxAd = GoogleAdManagerHelper.getInterstitialAd(GoogleAdManagerHelper.getGamMAXAdapter(maxAd));//专属google ad manager广告
			isAdmobAd = false;
			if (googleMaxAd != null) googleMaxAd.setOnPaidEventListener(this);
		}

		if (mListener != null) {
			// The load report passes no transaction id, unlike the display, click and hide
			// reports. The A/B test callback here fires only when a listener exists.
			DGAdInfo info = DGAdInfoBuilder.build(ad.getMaxAd(), getToken(), null, revenueValue, revenueCurrency, revenueSource);
			mListener.onPlacementLoaded(this, info);
			DGAdHandler.INSTANCE.getAdABTestListener().onABTestCallback(info);
		}

	}

	@Override
	public void onAdDisplayed(DGAdMaxAd ad) {
		if (mListener != null) {
			DGAdInfo info = DGAdInfoBuilder.build(ad.getMaxAd(), getToken(), ad.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
			mListener.onPlacementDisplayed(this, info);
		}
	}

	@Override
	public void onAdHidden(DGAdMaxAd ad) {
		if (mListener != null) {
			DGAdInfo info = DGAdInfoBuilder.build(ad.getMaxAd(), getToken(), ad.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
			mListener.onPlacementHidden(this, info);
		}
		setCurrentAdapter(null);
	}

	@Override
	public void onAdClicked(DGAdMaxAd ad) {
		if (mListener != null) {
			DGAdInfo info = DGAdInfoBuilder.build(ad.getMaxAd(), getToken(), ad.getTransactionId(), revenueValue, revenueCurrency, revenueSource);
			mListener.onPlacementClicked(this, info);
		}
	}

	@Override
	public void onAdLoadFailed(String adUnitId, MaxError error) {
		DGAdInfo info = null;
		if (error.getWaterfall() != null) {
			// The waterfall's test name is used when present, otherwise the info is built with
			// nulls. The A/B callback fires even without a listener, unlike the one in onAdLoaded.
			info = DGAdInfoBuilder.build(error.getWaterfall().getTestName(), adUnitId, DGAdType.Interstitial);
		} else {
			info = DGAdInfoBuilder.build(null, null, DGAdType.Interstitial);
		}
		DGAdHandler.INSTANCE.getAdABTestListener().onABTestCallback(info);
		if (mListener != null) {
			mListener.onPlacementLoadFailed(this, info);
		}
	}

	@Override
	public void onAdDisplayFailed(DGAdMaxAd ad, MaxError error) {
		// A display failure is treated as a hide, so the listener gets a hidden event and the
		// current adapter is cleared.
		onAdHidden(ad);
	}

	@Override
	public void onRevenuePaid(DGAdMaxAd ad) {

		if (mListener != null) {
			DGAdHandler.INSTANCE.postInMain(() -> {
				// The info is built inside the posted task, so it reads the revenue fields as they
				// stand when the task runs, not when it was posted.
				DGAdInfo info = DGAdInfoBuilder.build(ad.getMaxAd(), getToken(), ad.getTransactionId(),
						revenueValue, revenueCurrency, revenueSource);
				mListener.onPlacementRevenuePaid(this, info);
			}, 500L);
		}
	}


	@Override
	public void onPaidEvent(AdValue adValue) {
		// Divides the micro-unit value by 1000; for example, 2,500,000 micros is stored as 2500.0.
		// The ad's own currency code replaces the "USD" default.
		revenueValue = adValue.getValueMicros() / 1000.0;
		revenueCurrency = adValue.getCurrencyCode(); //币种
		if (isAdmobAd){
			revenueSource = DGAdRevenueSource.Admob.name();
		}else {
			revenueSource = DGAdRevenueSource.GoogleAdManager.name();
		}
		DGAdLog.d("DGAdInterstitialPlacement 真实插屏价格:%s", revenueValue);

	}
}
