/*
 * Keeps three maps keyed by platform id: mActive for the adapter in flight, mFailures for
 * consecutive failures and mRetryAt for the earliest next try. Nothing is requested until launch,
 * which fills, starts the periodic mFillRunnable and tells the listener that subs launched. Loads,
 * load failures and lost or failed bids clear the platform's mActive entry and call fill again,
 * which is how the waterfall advances; a discard only clears the entry and waits for the next
 * timed fill. pause stops the timer and makes pending sends skip. destroy cancels queued requests
 * and bids and invalidates in-flight adapters.
 */
package com.melteno.tactic.owl.base.internal;

import android.os.Bundle;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.DGAdPlacementData;
import com.melteno.tactic.owl.base.bidding.DGAdBid;
import com.melteno.tactic.owl.base.bidding.DGAdBidRequestMgr;
import com.melteno.tactic.owl.base.bidding.DGAdBidResult;
import com.melteno.tactic.owl.base.common.DGAdConstant;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Self-mediation waterfall of one interstitial or rewarded placement. It walks the placement's
 * priorities (then the subs priorities), asks its listener for an adapter per platform, prices
 * and grades it, runs a bid first for bidding platforms, and queues the load through the request
 * manager. Loaded ads go into DGAdCacheDataBase; failed ones wait their retry interval; removed
 * and expired ones are replaced. With "ad_group" on, every free platform is requested at once;
 * otherwise one request per block is in flight at a time, in priority order.
 */
public class DGAdCacheMgr implements DGAdRequest.Listener, DGAdBidRequestMgr.Listener {

    public interface Listener {
        boolean shouldCache(String platformId);

        DGAdAdapter adapterForPlatform(String platformId);

        void subsDidLaunch();
    }

    /**
     * How often the waterfall is walked again, to pick up retries, thawed units and ads that have
     * left the screen.
     */
    static final long FILL_CHECK_MS = 10000;

    private final String mPlacement;
    private final DGAdType mAdType;
    private final DGAdPlacementData mData;
    /**
     * Null when the placement has no subs block; fill then walks only mData.
     */
    private final DGAdPlacementData mDataSubs;
    private final DGAdRequestMgr mRequestMgr;
    /**
     * May be null; then every platform is queued directly, without a bid.
     */
    private final DGAdBidRequestMgr mBidRequestMgr;
    private Listener mListener;
    /**
     * At most one adapter per platform id; an entry whose adapter has become invalidated counts as
     * free and is dropped on the next fill.
     */
    private final Map<String, DGAdAdapter> mActive = new HashMap<>();
    /**
     * Consecutive failures per platform, cleared on a successful load; the count feeds getRetryMs,
     * so the wait grows with each failure.
     */
    private final Map<String, Integer> mFailures = new HashMap<>();
    /**
     * Wall-clock time before which fill passes the platform over.
     */
    private final Map<String, Long> mRetryAt = new HashMap<>();
    private boolean mRunning = false;
    private boolean mPaused = false;
    private boolean mSubsLaunched = false;
    /**
     * Each run walks the waterfall and posts itself again, giving a FILL_CHECK_MS heartbeat while
     * running and not paused.
     */
    private final Runnable mFillRunnable = new Runnable() {
        @Override
        public void run() {
            fill();
            scheduleFill();
        }
    };

    public DGAdCacheMgr(String placement, DGAdPlacementData data, DGAdPlacementData dataSubs,
                        DGAdRequestMgr requestMgr, DGAdBidRequestMgr bidRequestMgr) {
        mPlacement = placement;
        mAdType = DGAdConfig.getAdType(placement);
        mData = data;
        mDataSubs = dataSubs;
        mRequestMgr = requestMgr;
        mBidRequestMgr = bidRequestMgr;
    }

    // region Settings handed in by the host (DGAdSettings extra parameters)

    private static Bundle extras() {
        return DataTransferStation.getSettings().getExtraParameter();
    }

    /**
     * 1: interstitials from MAX only; -1 (also when absent): the country's disable_self_mediation
     * decides; 0: self mediation on.
     */
    public static int getDisableSelfFsMediation() {
        return extras() == null ? -1 : extras().getInt("disable_self_fs_mediation", -1);
    }

    public static int getDisableSelfRvMediation() {
        // Same encoding as the interstitial setting, for rewarded ads.
        return extras() == null ? -1 : extras().getInt("disable_self_rv_mediation", -1);
    }

    public static String getMaxFsUnitId() {
        // Empty string, not null, when there are no extras or no such key.
        return extras() == null ? "" : extras().getString("ad_unit_fs_id", "");
    }

    public static String getMaxRvUnitId() {
        return extras() == null ? "" : extras().getString("ad_unit_rv_id", "");
    }

    public static boolean isAdGroup() {
        return extras() != null && extras().getBoolean("ad_group", false);
    }

    // endregion

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void launch() {
        mRunning = true;
        // A launch also lifts any pause.
        mPaused = false;
        fill();
        scheduleFill();
        // subsDidLaunch fires once, at the first launch that finds a listener set; mSubsLaunched
        // is never reset, so a launch after destroy does not repeat it.
        if (!mSubsLaunched && mListener != null) {
            mSubsLaunched = true;
            mListener.subsDidLaunch();
        }
    }

    public void pause() {
        mPaused = true;
        DGAdHandler.INSTANCE.cancelRunnable(mFillRunnable);
    }

    public void resume() {
        // resume does nothing before launch, after destroy, or when not paused.
        if (!mRunning || !mPaused) {
            return;
        }
        mPaused = false;
        fill();
        scheduleFill();
    }

    public void destroy() {
        mRunning = false;
        DGAdHandler.INSTANCE.cancelRunnable(mFillRunnable);
        mRequestMgr.cancelAllRequestByLisener(this);
        if (mBidRequestMgr != null) {
            mBidRequestMgr.cancel(new ArrayList<>(mActive.values()));
        }
        // mActive is cleared only after each in-flight adapter is invalidated; failure counts,
        // retry times and the cache database are kept.
        for (DGAdAdapter adapter : mActive.values()) {
            adapter.invalidate();
        }
        mActive.clear();
    }

    private void scheduleFill() {
        if (mRunning && !mPaused) {
            // Cancelling before posting keeps at most one pending fill run, however often
            // scheduleFill is called.
            DGAdHandler.INSTANCE.cancelRunnable(mFillRunnable);
            DGAdHandler.INSTANCE.postInMain(mFillRunnable, FILL_CHECK_MS);
        }
    }

    // region Waterfall

    void fill() {
        // Does nothing before launch, while paused, after destroy or without a listener.
        if (!mRunning || mPaused || mListener == null) {
            return;
        }
        boolean group = isAdGroup();
        // The main block runs first, then subs; in non-group mode each block may start one
        // request, so up to two can be in flight together.
        fill(mData, group);
        if (mDataSubs != null) {
            fill(mDataSubs, group);
        }
    }

    private void fill(DGAdPlacementData data, boolean group) {
        long now = System.currentTimeMillis();
        for (DGAdPriority priority : data.getPriorities()) {
            String id = priority.getPlatformId();
            if (!priority.isValid()) {
                continue;
            }
            DGAdAdapter active = mActive.get(id);
            // In non-group mode, an adapter still in flight for a higher priority blocks every
            // lower priority of this block.
            if (active != null && !active.isInvalidated()) {
                if (group) {
                    continue;
                }
                return;
            }
            // Drops an invalidated leftover so the platform can be requested again.
            mActive.remove(id);
            Long retryAt = mRetryAt.get(id);
            // These skips count no failure: a platform still waiting out its retry time, one
            // already holding a valid cached ad of this ad type, or one the listener refuses.
            if ((retryAt != null && retryAt > now) || isCached(id) || !mListener.shouldCache(id)) {
                continue;
            }
            Map<String, Object> info = data.getPlatformInfo(id);
            if (info == null) {
                continue;
            }
            // A platform whose SDK unit id is frozen or reported in use is passed over without
            // counting a failure.
            Object unitId = info.get(DGAdConfig.getSdkPlacmentKey(DGAdConfig.getAdPlatform(id)));
            if (unitId instanceof String
                    && (DGAdAdapter.getSdkFrozenMs((String) unitId) > 0 || DGAdAdapter.isIdInUse((String) unitId))) {
                continue;
            }
            DGAdAdapter adapter = mListener.adapterForPlatform(id);
            // A missing adapter counts as a failure, so the platform waits its retry interval; the
            // walk moves on to the next priority even in non-group mode.
            if (adapter == null) {
                onFailed(id);
                continue;
            }
            prepare(adapter, priority.getEcpm(), data.isSubs());
            // Recorded before the bid or queue step, so later fills see the platform as in flight
            // and, in non-group mode, stop here.
            mActive.put(id, adapter);
            DGAdLog.d("DGAdCacheMgr %s request %s ecpm=%f grade=%s", mPlacement, id, priority.getEcpm(), adapter.getGrade());
            // A bidding platform is queued only after its bid wins, in onBidLoaded.
            if (mBidRequestMgr != null && data.isBidding(id) && DGAdBidRequestMgr.isBidSupported(adapter)) {
                mBidRequestMgr.requestBid(adapter, this);
            } else {
                queue(adapter);
            }
            if (!group) {
                return;
            }
        }
    }

    /**
     * Grade thresholds, the subs discount and the freeze settings come from the main block's data
     * even for a subs adapter; only the floor price and the subs flag depend on the block.
     */
    private void prepare(DGAdAdapter adapter, double price, boolean isSubs) {
        adapter.setFloorEcpm(price);
        // For example, with floors high 1.0 and middle 0.5, a priority eCPM of 0.8 grades Middle
        // and 0.3 grades Low.
        adapter.setGrade(mData.gradeForPrice(price));
        adapter.setIsSubs(isSubs);
        // Main-block adapters get discount 1.0; subs adapters get the subs_discount option, which
        // defaults to 1.0.
        adapter.setDiscount(isSubs ? mData.getOption().getSubsDiscount() : 1.0);
        adapter.setFrozenMs(mData.getOption().getFrozenMs());
        adapter.setFrozenReqNums(mData.getOption().getFrozenReqNums());
    }

    private void queue(DGAdAdapter adapter) {
        mRequestMgr.addRequest(DGAdRequest.build(adapter, this, DGAdConstant.TIME_OUT, DGAdConstant.DISCARD_TIME_OUT));
    }

    private boolean isCached(String platformId) {
        // Scans the shared cache for this ad type, so a valid ad there for the same platform id
        // counts no matter which manager requested it.
        for (DGAdAdapter adapter : DGAdCacheDataBase.getInstance().get(mAdType)) {
            if (platformId.equals(adapter.getPlatformId()) && !adapter.isInvalidated()) {
                return true;
            }
        }
        return false;
    }

    private void onFailed(String platformId) {
        // For example, the third failure in a row under the default retry_secs waits 20 s, and the
        // sixth and later failures wait 60 s.
        int failures = mFailures.containsKey(platformId) ? mFailures.get(platformId) + 1 : 1;
        mFailures.put(platformId, failures);
        mRetryAt.put(platformId, System.currentTimeMillis() + mData.getOption().getRetryMs(failures));
    }

    // endregion

    // region Adapter events (from the placement)

    public void onAdLoaded(DGAdAdapter adapter) {
        // Load results from the placement are handed to the request manager rather than handled
        // here.
        mRequestMgr.onAdRequestLoaded(adapter);
    }

    public void onAdFailedToLoad(DGAdAdapter adapter, DGAdErrorCode errorCode) {
        mRequestMgr.onAdRequestFailed(adapter, errorCode);
    }

    public void onCacheExpired(DGAdAdapter adapter) {
        DGAdCacheDataBase.getInstance().invalidate(adapter);
    }

    public void onAdapterCached(DGAdAdapter adapter) {
        DGAdLog.d("DGAdCacheMgr %s cached %s", mPlacement, adapter.getPlatformId());
    }

    public void onCacheRemove(DGAdAdapter adapter) {
        // A removed cached ad frees its platform, so the waterfall is walked at once instead of
        // waiting for the timer.
        fill();
    }

    // endregion

    // region DGAdRequest.Listener

    @Override
    public void onRequestLoaded(DGAdRequest adRequest) {
        DGAdAdapter adapter = adRequest.getAdapter();
        // Success resets the platform's failure count and retry time, so its next failure waits
        // only the first interval.
        mActive.remove(adapter.getPlatformId());
        mFailures.remove(adapter.getPlatformId());
        mRetryAt.remove(adapter.getPlatformId());
        mRequestMgr.removePending(adapter.getPlatform(), adapter.getPrice());
        DGAdCacheDataBase.getInstance().pushCache(adapter);
        fill();
    }

    @Override
    public void onRequestFailedToLoad(DGAdRequest adRequest, DGAdErrorCode errorCode) {
        String id = adRequest.getAdapter().getPlatformId();
        mActive.remove(id);
        // The failed request is invalidated and the retry time is set before fill runs, so this
        // walk already skips the platform.
        adRequest.invalidate();
        onFailed(id);
        fill();
    }

    @Override
    public DGAdRequest.Code onRequestWillSent(DGAdRequest adRequest) {
        DGAdAdapter adapter = adRequest.getAdapter();
        // Decided just before sending: a stopped manager or a dead adapter discards the request,
        // while a pause, a frozen unit or an adapter in use returns Skip instead of Discard.
        if (!mRunning || adapter.isInvalidated()) {
            return DGAdRequest.Code.Discard;
        }
        if (mPaused || DGAdAdapter.getSdkFrozenMs(adapter.getNetworkUnitId()) > 0 || DGAdAdapter.isInUse(adapter)) {
            return DGAdRequest.Code.Skip;
        }
        return DGAdRequest.Code.Send;
    }

    @Override
    public void onRequestTimeout(DGAdRequest adRequest) {
        DGAdLog.d("DGAdCacheMgr %s timeout %s", mPlacement, adRequest.getAdapter().getPlatformId());
    }

    @Override
    public void onRequestDiscard(DGAdRequest adRequest) {
        // A discard only frees the slot; no failure is counted and no fill runs, so the platform
        // is tried again on the next timed fill.
        mActive.remove(adRequest.getAdapter().getPlatformId());
    }

    // endregion

    // region DGAdBidRequestMgr.Listener

    /**
     * Every bid and bid failure is reported to the host's listener. A bid wins when it reaches the
     * platform's priority price (its floor); the winner is graded by its bid and loaded with the
     * payload, a loser waits its retry interval.
     */
    @Override
    public void onBidLoaded(DGAdAdapter adapter, DGAdBid bid) {
        // Bids that arrive after destroy, or for an invalidated adapter, are ignored without any
        // win or loss report.
        if (!mRunning || adapter.isInvalidated()) {
            return;
        }
        DGAdHandler.INSTANCE.getAdManagerListener().onBidResponse(adapter.getAdInfo());
        DGAdBidResult result = new DGAdBidResult(adapter.getPlatformId(), bid.getPrice());
        // For example, with a floor of 0.5, a bid of 0.6 wins and is regraded by 0.6, while a bid
        // of 0.4 loses.
        if (bid.getPrice() >= adapter.getFloorEcpm()) {
            adapter.setGrade(mData.gradeForPrice(bid.getPrice()));
            mBidRequestMgr.notifyWin(adapter, result);
            queue(adapter);
        } else {
            mBidRequestMgr.notifyLoss(adapter, result);
            // A losing bid is handled like a failed load: the slot is freed, the adapter
            // invalidated, the retry interval started and the waterfall walked again.
            mActive.remove(adapter.getPlatformId());
            adapter.invalidate();
            onFailed(adapter.getPlatformId());
            fill();
        }
    }

    @Override
    public void onBidFailed(DGAdAdapter adapter, String message) {
        DGAdLog.d("DGAdCacheMgr %s bid failed %s %s", mPlacement, adapter.getPlatformId(), message);
        // After destroy the failure is only logged; nothing else happens.
        if (!mRunning) {
            return;
        }
        DGAdHandler.INSTANCE.getAdManagerListener().onBidResponseFailure(adapter.getAdInfo());
        mActive.remove(adapter.getPlatformId());
        adapter.invalidate();
        onFailed(adapter.getPlatformId());
        fill();
    }

    // endregion
}
