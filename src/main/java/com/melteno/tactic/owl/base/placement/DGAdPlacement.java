/*
 * Manages one ad placement: it reads the placement's config (main data plus an optional "subs"
 * section) and lazily creates request, bid and cache managers. It pops the best adapter from the
 * shared cache database and tracks the adapter in use. It also runs an optional refresh timer and
 * enforces a per-placement subs present limit stored in SharedPreferences. enableCache(true)
 * starts the managers for non-banner types; destroy disables caching, stops the timer and releases
 * the current adapter, in that order. Subclasses supply buildAdapter, show, hide and the refresh
 * behaviour.
 */
package com.melteno.tactic.owl.base.placement;

import android.content.SharedPreferences;

import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.DGAdPlacementData;
import com.melteno.tactic.owl.base.bidding.DGAdBidRequestMgr;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.common.DGAdTimer;
import com.melteno.tactic.owl.base.factory.DGAdFactory;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.internal.DGAdCacheMgr;
import com.melteno.tactic.owl.base.internal.DGAdEvent;
import com.melteno.tactic.owl.base.internal.DGAdRequestMgr;
import com.melteno.tactic.owl.base.listener.DGAdPlacementListener;
import com.melteno.tactic.owl.base.listener.IAdPlacement;
import com.melteno.tactic.owl.base.max.DGAdMaxAd;
import com.melteno.tactic.owl.base.util.DGAdConfig;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class DGAdPlacement implements IAdPlacement, DGAdCacheMgr.Listener {
    /**
     * Fallback used by getRefreshTimeInterval when the "refresh_time" option is zero or negative;
     * for example, an option value of 0 yields 30.
     */
    private static final int DEF_REFRESH_SECS = 30;
    protected final DGAdPlacementListener mListener;
    protected DGAdInfo mAdInfo;
    private DGAdType mAdType;
    /**
     * Stays null if the constructor finds no placement config.
     */
    private DGAdPlacementData mData;
    /**
     * Built only when the ad type supports subs and the config holds a non-null "subs" object;
     * otherwise it stays null, and getPlatformInfo and the cache manager get null for it.
     */
    private DGAdPlacementData mDataSubs;
    private String mPlacement;
    private String mToken;
    /**
     * Created by startRefreshTimer and set back to null by stopRefreshTimer, so a non-null value
     * always refers to the latest timer.
     */
    private DGAdTimer mRefreshTimer = null;
    private DGAdCacheMgr mCacheMgr = null;
    private DGAdRequestMgr mRequestMgr = null;
    private DGAdBidRequestMgr mBidRequestMgr = null;
    /**
     * Marked in use while held here and invalidated when replaced or released.
     */
    private DGAdAdapter mCurrentAdapter = null;
    private boolean mEnabled = true;
    private boolean mAutoRefresh = false;
    protected DGAdMaxAd maxAd;

    public DGAdPlacement(String placement, DGAdPlacementListener listener) {
        this.mPlacement = placement;
        this.mAdType = DGAdConfig.getAdType(mPlacement);
        mListener = listener;
        JSONObject placementCfg = DGAdConfig.getInstance().getPlacementData(placement);
        // On a missing config the failure is reported and construction ends early, leaving mData
        // and mDataSubs null.
        if (placementCfg == null) {
            DGAdHandler.INSTANCE.onException(placement + " getPlacementData is null");
            return;
        }
        mData = DGAdPlacementData.build(placementCfg, mAdType, false);
        if (DGAdConfig.isSubsSupports(mAdType) && placementCfg.has("subs")) {
            JSONObject subs = placementCfg.optJSONObject("subs");
            if (subs != null) {
                mDataSubs = DGAdPlacementData.build(subs, mAdType, true);
            }
        }
    }

    public DGAdPlacementListener getListener() {
        return mListener;
    }

    /**
     * Clears the in-use flag before invalidating, then drops the reference so a second call does
     * nothing.
     */
    protected void invalidateCurrentAdapter() {
        if (mCurrentAdapter != null) {
            DGAdAdapter.setIsInUse(mCurrentAdapter, false);
            mCurrentAdapter.invalidate();
            mCurrentAdapter = null;
        }
    }

    public void setCurrentAdapter(DGAdAdapter adapter) {
        // The previous adapter is always released first, so passing null simply releases the
        // current one.
        invalidateCurrentAdapter();
        if (adapter == null) {
            return;
        }
        mCurrentAdapter = adapter;
        DGAdAdapter.setIsInUse(mCurrentAdapter, true);
        // Each subs adapter made current adds one to the stored present count; the first in a
        // window (count 0) also stamps the window start. getSubsLimitPresent may first reset an
        // expired count to 0, so with a count of 2 and an expired window, this writes 1 and a
        // fresh timestamp.
        if (mCurrentAdapter.isSubs()) {
            String key = keyForSubsLimitPresent();
            int present = getSubsLimitPresent();
            SharedPreferences.Editor editor = DGAdUtils.getSharedPreferences().edit();
            editor.putInt(key, present + 1);
            if (present == 0) {
                editor.putLong(keyForSubsLimitMills(), System.currentTimeMillis());
            }
            editor.apply();
        }
    }

    public void destroy() {
        // Disabling the cache also stops the timer, destroys the request manager and calls hide
        // before the adapter is released.
        enableCache(false);
        stopRefreshTimer();
        setCurrentAdapter(null);
    }

    public void pause() {
        if (mRequestMgr != null) {
            mRequestMgr.pause();
        }
        if (mBidRequestMgr != null) {
            mBidRequestMgr.pause();
        }

        if (mCacheMgr != null) {
            mCacheMgr.pause();
        }
        pauseRefreshTimer();
    }

    /**
     * Same as pause, but it also pauses maxAd when one exists.
     */
    public void memoryPause() {
        if (mRequestMgr != null) {
            mRequestMgr.pause();
        }
        if (mBidRequestMgr != null) {
            mBidRequestMgr.pause();
        }

        if (mCacheMgr != null) {
            mCacheMgr.pause();
        }

        if (maxAd != null) {
            maxAd.pause();
        }
        pauseRefreshTimer();
    }

    public void resume() {
        if (mRequestMgr != null) {
            mRequestMgr.resume();
        }
        if (mBidRequestMgr != null) {
            mBidRequestMgr.resume();
        }
        if (mCacheMgr != null) {
            mCacheMgr.resume();
        }
        resumeRefreshTimer();
    }

    /**
     * Same as resume, but it also resumes maxAd when one exists.
     */
    public void memoryResume() {
        if (mRequestMgr != null) {
            mRequestMgr.resume();
        }
        if (mBidRequestMgr != null) {
            mBidRequestMgr.resume();
        }

        if (mCacheMgr != null) {
            mCacheMgr.resume();
        }

        if (maxAd != null) {
            maxAd.resume();
        }
        resumeRefreshTimer();
    }

    protected Map<String, Object> getPlatformInfo(String platform) {
        // Main data wins when both sections list the platform; the subs data is consulted only
        // otherwise, and null comes back when neither applies.
        if (mData.getPlatforms().has(platform)) {
            return mData.getPlatformInfo(platform);
        } else if (mDataSubs != null) {
            return mDataSubs.getPlatformInfo(platform);
        }
        return null;
    }

    public boolean isAutoRefresh() {
        return mAutoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        if (mAutoRefresh != autoRefresh) {
            mAutoRefresh = autoRefresh;
            // Turning auto refresh on does not start the timer; startRefreshTimer must still be
            // called.
            if (!autoRefresh) {
                stopRefreshTimer();
            }
        }
    }

    public DGAdType getAdtype() {
        return mAdType;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public boolean hasCached() {
        return DGAdCacheDataBase.getInstance().has(mAdType);
    }

    public boolean hasCached(long gradeMask) {
        return DGAdCacheDataBase.getInstance().hasGrades(mAdType, gradeMask);
    }

    public boolean hasCacheByPlatforms(long platformMask) {
        return DGAdCacheDataBase.getInstance().hasPlatforms(mAdType, platformMask);
    }

    private DGAdAdapter popCacheByGrade(DGAdGrade grade) {
        // Takes only adapters of this ad type at exactly this grade, sorts them with the cache
        // database's ordering, and pops the first by its network unit id; an empty list gives
        // null.
        ArrayList<DGAdAdapter> cached = DGAdCacheDataBase.getInstance().getGrades(mAdType, grade.getValue());
        if (cached.isEmpty()) {
            return null;
        }
        DGAdCacheDataBase.sort(cached);
        DGAdAdapter best = cached.get(0);
        return DGAdCacheDataBase.getInstance().pop(mAdType, best.getNetworkUnitId());
    }

    public DGAdAdapter popCache() {
        // The first branch picks the best entry from the cache's false-flag set, unless the subs
        // limit says a subs ad is due. When shouldPresentSubs is true, the grade walk runs even if
        // that set has entries.
        if (DGAdCacheDataBase.getInstance().has(mAdType, false) && !shouldPresentSubs()) {
            ArrayList<DGAdAdapter> cached = DGAdCacheDataBase.getInstance().get(mAdType, false);
            if (cached.isEmpty()) {
                DGAdHandler.INSTANCE.onException("popCache");
                return null;
            }
            DGAdCacheDataBase.sort(cached);
            DGAdAdapter best = cached.get(0);
            return DGAdCacheDataBase.getInstance().pop(mAdType, best.getNetworkUnitId());
        } else {
            // Grades are tried High, then Middle, then Low, and the first non-null adapter wins.
            // If all three are empty, an exception is reported and null is returned.
            DGAdGrade[] grades = new DGAdGrade[]{DGAdGrade.High, DGAdGrade.Middle, DGAdGrade.Low};
            DGAdAdapter adapter = null;
            for (DGAdGrade grade : grades) {
                adapter = popCacheByGrade(grade);
                if (adapter != null) {
                    break;
                }
            }
            if (adapter == null) {
                DGAdHandler.INSTANCE.onException("popCache: an unexpected reach code has occurred!");
            }
            return adapter;
        }
    }

    public DGAdAdapter popCache(long platformMask) {
        // Same selection as popCacheByGrade, but filtered by the platform bitmask instead of
        // grade.
        ArrayList<DGAdAdapter> cached = DGAdCacheDataBase.getInstance().getPlatforms(mAdType, platformMask);
        if (cached.isEmpty()) {
            return null;
        }
        DGAdCacheDataBase.sort(cached);
        DGAdAdapter best = cached.get(0);
        return DGAdCacheDataBase.getInstance().pop(mAdType, best.getNetworkUnitId());
    }

    public void onAdapterCached(DGAdAdapter adapter) {
        if (mCacheMgr != null) {
            mCacheMgr.onAdapterCached(adapter);
        }
    }

    public void onAdapterRemoved(DGAdAdapter adapter) {
        if (mCacheMgr != null) {
            mCacheMgr.onCacheRemove(adapter);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void enableCache(boolean enable) {
        // The enabled flag is set before the branch, so banner types record it without launching
        // anything here.
        mEnabled = enable;
        if (enable) {
            if (!getAdtype().isBanner()) {
                getRequestMgrEx().launch();
                // This may return null when the placement has no priorities, in which case only
                // the request manager is launched.
                DGAdCacheMgr cacheMgr = getCacheMgrEx();
                if (cacheMgr != null) {
                    cacheMgr.launch();
                }
            }
        } else {
            if (mCacheMgr != null) {
                mCacheMgr.setListener(null);
                mCacheMgr.destroy();
                // Nulling this lets a later enableCache(true) build a fresh cache manager, while
                // mRequestMgr keeps its reference and getRequestMgrEx reuses it.
                mCacheMgr = null;
            }
            stopRefreshTimer();
            if (mRequestMgr != null) {
                mRequestMgr.destroy();
            }
            hide();
        }
    }

    @Override
    public DGAdAdapter buildAdapter(String platform) {
        // The base check always fails, so subclasses must override this; adapterForPlatform
        // delegates here.
        DGAdAssert.checkState(false, "override me!");
        return null;
    }

    @Override
    public void onRefresh(DGAdTimer timer) {
        // The base version only logs; this runs on each tick of the refresh timer built in
        // startRefreshTimer.
        DGAdLog.v("DGAdPlacement onRefresh:%s", mPlacement);

    }

    @Override
    public boolean shouldCache(String platform) {
        // Caching is allowed only when the factory supports this platform's ad platform for this
        // placement's ad type.
        if (!DGAdFactory.isAdSupported(DGAdConfig.getAdPlatform(platform), mAdType)) {
            return false;
        }
        return true;
    }


    @Override
    public DGAdAdapter adapterForPlatform(String platform) {
        return buildAdapter(platform);
    }

    @Override
    public void subsDidLaunch() {
        // Loads the max ad with the current activity, but only if a subclass has set maxAd.
        if (maxAd != null) {
            maxAd.loadAd(DGAdUtils.getActivity());
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    public DGAdAdapter onAdDidLoadEvent(DGAdEvent event) {
        return null;
    }

    @Override
    public void showWithPlatforms(long platformMask) {

    }

    protected void startRefreshTimer() {
        // Does nothing unless auto refresh is on; a still-valid timer is resumed rather than
        // replaced.
        if (!mAutoRefresh) {
            return;
        }
        if (mRefreshTimer != null && mRefreshTimer.isValid()) {
            resumeRefreshTimer();
            return;
        }
        // The interval comes from the placement option in mData, not from getRefreshTimeInterval,
        // and a value of zero or less means no timer is created.
        long interval = mData.getOption().getRefreshInterval();
        if (interval <= 0) {
            return;
        }
        mRefreshTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
            @Override
            public void run(DGAdTimer timer) {
                onRefresh(timer);
            }
        }, interval, true);
        mRefreshTimer.scheduleNow();
    }

    public void pauseRefreshTimer() {
        // Acts only on a valid timer, and pauses it only if it is running.
        if (mRefreshTimer != null && mRefreshTimer.isValid()) {
            if (!mRefreshTimer.isPaused()) {
                mRefreshTimer.pause();
            }
        }
    }

    public void resumeRefreshTimer() {
        // Acts only on a valid timer, and resumes it only if it is paused.
        if (mRefreshTimer != null && mRefreshTimer.isValid()) {
            if (mRefreshTimer.isPaused()) {
                mRefreshTimer.resume();
            }
        }
    }

    protected void stopRefreshTimer() {
        if (mRefreshTimer != null) {
            // The timer is invalidated and dropped so the next startRefreshTimer builds a new one.
            mRefreshTimer.invalidate();
            mRefreshTimer = null;
        }
    }

    protected long getRefreshTimeInterval() {
        long refreshSecs = DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "refresh_time");
        return refreshSecs > 0 ? refreshSecs : DEF_REFRESH_SECS;
    }

    protected long getReplaceTimeInterval() {
        // Unlike the refresh interval, there is no fallback; the raw option value is returned.
        return DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "b_replace_time");
    }

    protected String keyForSubsLimitMills() {
        // Keys are per placement name; for example, placement "home" gives "home_tp_queue_time",
        // which holds the window start in millis.
        return String.format("%s_tp_queue_time", mPlacement);
    }

    protected String keyForSubsLimitPresent() {
        // For placement "home" this gives "home_tp_max_show", which holds the present count.
        return String.format("%s_tp_max_show", mPlacement);
    }

    protected int getSubsLimitPresent() {
        String key = keyForSubsLimitPresent();
        SharedPreferences sp = DGAdUtils.getSharedPreferences();
        int present = sp.getInt(key, 0);
        // A stored count expires once the elapsed time exceeds the limit seconds times 1000. With
        // a 600 second limit and a stamp 700,000 ms old, 700000 > 600000, so the count resets to 0
        // and is saved. A missing stamp reads as 0, which makes the elapsed time huge, so the
        // count resets.
        if (present > 0) {
            long millis = sp.getLong(keyForSubsLimitMills(), 0);
            long duration = System.currentTimeMillis() - millis;
            if (duration > mData.getOption().getSubsLimitSecs() * 1000) {
                present = 0;
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(key, present);
                editor.apply();
            }
        }
        return present;
    }

    protected boolean shouldPresentSubs() {
        // A maximum of zero or less disables subs presentation. Otherwise, with a maximum of 2, a
        // count of 1 gives true and a count of 2 gives false.
        if (mData.getOption().getSubsMaxPresents() <= 0) {
            return false;
        }
        return getSubsLimitPresent() < mData.getOption().getSubsMaxPresents();
    }

    public DGAdMaxAd getMaxAd() {
        return maxAd;
    }

    public DGAdPlacementData getPlacementData() {
        return mData;
    }

    protected DGAdCacheMgr getCacheMgr() {
        return mCacheMgr;
    }

    protected DGAdCacheMgr getCacheMgrEx() {
        if (mCacheMgr == null) {
            // A cache manager is created only when priorities are non-empty; otherwise null is
            // returned and callers must check. Creating it also creates the request and bid
            // managers, and it reports back through this placement as listener.
            if (mData != null && mData.getPriorities() != null && mData.getPriorities().length > 0) {
                mCacheMgr = new DGAdCacheMgr(mPlacement, mData, mDataSubs, getRequestMgrEx(), getBidRequestMgrEx());
                mCacheMgr.setListener(this);
            }
        }

        return mCacheMgr;
    }

    protected DGAdRequestMgr getRequestMgrEx() {
        if (mRequestMgr == null) {
            // Banner types share one request manager instance, while other types get their own.
            // Launch delay, interval and placement registration are applied only when this
            // placement first obtains it.
            if (mAdType.isBanner()) {
                mRequestMgr = DGAdRequestMgr.getBannerInstance();
            } else {
                mRequestMgr = new DGAdRequestMgr();
            }
            mRequestMgr.setLaunchDelay(mData.getOption().getLaunchDelay());
            mRequestMgr.setScheduleInterval(mData.getOption().getSchedualInterval());
            mRequestMgr.addPlacemnt(mPlacement);
        }
        return mRequestMgr;
    }

    protected DGAdBidRequestMgr getBidRequestMgrEx() {
        if (mBidRequestMgr == null) {
            // The shared bid manager is taken only when bidding is configured; otherwise the field
            // stays null and is rechecked on every call.
            if (mData.hasBidding()) {
                mBidRequestMgr = DGAdBidRequestMgr.getInstance();
            }
        }
        return mBidRequestMgr;
    }

    /**
     * Returns 0.0 when no platform has this network unit id.
     */
    public double getPrice(String networkUnitId) {
        // Two lookups are made: the network unit id maps to a platform id, and that platform id
        // maps to the configured price.
        String platformId = getPlacementData().getPlatformId(networkUnitId);
        double price = 0.0;
        if (platformId != null) {
            price = getPlacementData().getPrice(platformId);
        }
        return price;
    }

}
