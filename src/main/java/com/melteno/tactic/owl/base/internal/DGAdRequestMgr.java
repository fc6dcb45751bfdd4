/*
 * Queues ad requests and releases them one at a time on a repeating schedule. addRequest puts a
 * request in the waiting list, and each schedule tick moves at most one accepted request into the
 * in-flight list and starts its load. Adapter callbacks or timeouts then take it out again and
 * notify its listener. Two shared instances exist, a general one and a banner one, each with its
 * own lists, timers and placements. launch must run before anything is sent, pause and resume stop
 * and restart the schedule and the per-request timers, and cancelAll or destroy invalidate
 * everything without notifying listeners.
 */
package com.melteno.tactic.owl.base.internal;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.common.DGAdTimer;
import com.melteno.tactic.owl.base.common.DGAdTimerGroup;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Platform广告请求管理模块
 */
public class DGAdRequestMgr {


    private static DGAdRequestMgr mInstance = null;
    private static DGAdRequestMgr mBannerInstance = null;
    /**
     * Shared by both instances and only used to log the gap in ms between consecutive ticks, or
     * sends, while the debugger setting is on.
     */
    private static long sLastScheduleMs = 0;
    private static long sLastSendMs = 0;
    /**
     * Requests added but not yet sent, in arrival order; onSchedule scans it from the front.
     */
    private ArrayList<DGAdRequest> mWaitings;
    /**
     * Requests whose load has started and that await a loaded, failed, timeout or discard outcome.
     */
    private ArrayList<DGAdRequest> mRequestings;
    /**
     * Each placement tag allows two in-flight requests; sending pauses once the in-flight count
     * reaches twice this list's size.
     */
    private ArrayList<String> mPlacements;
    private long mScheduleInterval = 1500;//调度间隔
    private Runnable mLaunchRunnable;
    private Runnable mScheduleRunnable;
    private DGAdTimer mScheduleTimer;
    /**
     * Slot held in the shared timer group while the schedule is started; -1 means none, and
     * startSchedule returns early unless it is -1.
     */
    private int mTimerIndex;
    /**
     * Set on the first real schedule start; resume uses it to choose between startSchedule and
     * launch.
     */
    private boolean mLaunched;
    /**
     * Set by launch and cleared by destroy; pause and resume do nothing while it is false, and a
     * pending schedule start that fires after destroy is ignored.
     */
    private boolean mRunning;
    private long mLaunchDelay;//延迟启动时间
    /**
     * Per in-flight request, the load timeout timer; the discard map holds the later or direct
     * discard timer, and clearRequestTimer drops both.
     */
    private Map<DGAdRequest, DGAdTimer> mTimers;
    private Map<DGAdRequest, DGAdTimer> mDiscardTimers;

    public DGAdRequestMgr() {
        mRunning = false;
        mLaunched = false;
        mTimerIndex = -1;
        mLaunchDelay = 0;
        mScheduleInterval = 1500;
        mScheduleTimer = null;
        mLaunchRunnable = null;
        mScheduleRunnable = null;

        mWaitings = new ArrayList<>();
        mRequestings = new ArrayList<>();
        mPlacements = new ArrayList<>();

        mTimers = new HashMap<>();
        mDiscardTimers = new HashMap<>();
    }

    public static synchronized DGAdRequestMgr getInstance() {
        if (null == mInstance) {
            mInstance = new DGAdRequestMgr();
        }
        return mInstance;
    }

    public static synchronized DGAdRequestMgr getBannerInstance() {
        if (null == mBannerInstance) {
            mBannerInstance = new DGAdRequestMgr();
        }
        return mBannerInstance;
    }

    /**
     * 销毁
     */
    public void destroy() {
        mRunning = false;
        if (null != mLaunchRunnable) {
            DGAdHandler.INSTANCE.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }
        cancelAll();
    }

    public int getRequests() {
        return mRequestings.size();
    }

    public int getPendings() {
        return mWaitings.size();
    }

    public List<String> getPlacements() {
        return mPlacements;
    }

    public long getLaunchDelay() {
        return mLaunchDelay;
    }

    public void setLaunchDelay(long launchDelay) {
        mLaunchDelay = launchDelay;
    }

    public long getScheduleInterval() {
        return mScheduleInterval;
    }

    /**
     * Values under 150 ms are ignored. A new interval only affects a schedule timer created later,
     * because the running timer received the old value when it was built.
     */
    public void setScheduleInterval(long scheduleInterval) {
        if (scheduleInterval < 150) {
            return;
        }
        if (mScheduleInterval != scheduleInterval) {
            mScheduleInterval = scheduleInterval;
        }
    }

    /**
     * A duplicate tag is not added again and is reported through DGAdAssert.checkState instead.
     */
    public void addPlacemnt(String adTag) {
        if (!mPlacements.contains(adTag)) {
            mPlacements.add(adTag);
        } else {
            DGAdAssert.checkState(false, "addPlacemnt:" + adTag);
        }
    }

    public void removePlacemnt(String adTag) {
        mPlacements.remove(adTag);
    }

    /**
     * Only appends, with no duplicate check; the request waits until a schedule tick picks it.
     */
    public void addRequest(DGAdRequest adRequest) {
        mWaitings.add(adRequest);
    }

    /**
     * Matches are collected first and cancelled afterwards, since cancelRequest removes from
     * mWaitings and removing inside this for-each would throw ConcurrentModificationException.
     */
    public void removePending(DGAdRequest.Listener listener) {
        ArrayList<DGAdRequest> requests = new ArrayList<>();
        for (DGAdRequest req : mWaitings) {
            if (req.getListener() == listener) {
                requests.add(req);
            }
        }

        for (DGAdRequest req : requests) {
            cancelRequest(req);
        }
    }

    /**
     * Cancels waiting requests of the given platform priced strictly below maxPrice. With maxPrice
     * 2.0, a request priced 1.5 is removed and one priced 2.0 stays. In-flight requests are not
     * touched.
     */
    public void removePending(DGAdPlatform platform, double maxPrice) {
        ArrayList<DGAdRequest> requests = new ArrayList<>();
        for (DGAdRequest req : mWaitings) {
            DGAdAdapter adapter = req.getAdapter();
            if (adapter.getPlatform() == platform) {
                if (adapter.getPrice() < maxPrice) {
                    requests.add(req);
                    DGAdLog.d("DGAdTag %s %s 价格 %f < %f, 从等待队列中移除", adapter.getAdType(), adapter.getPlatformId(), adapter.getPrice(), maxPrice);
                }
            }
        }

        for (DGAdRequest req : requests) {
            cancelRequest(req);
        }
    }

    /**
     * Searches the in-flight list first, then the waiting list, so each call removes at most one
     * entry. Each removal inside a for-each is followed at once by return or break, which ends the
     * loop before its iterator is used again.
     */
    public void cancelRequest(DGAdRequest adRequest) {
        // 在请求队列中
        for (DGAdRequest req : mRequestings) {
            if (req == adRequest) {
                clearRequestTimer(req);
                mRequestings.remove(req);
                req.invalidate();
                return;
            }
        }

        // 不在请求队列，在等待队列中
        for (DGAdRequest req : mWaitings) {
            if (req == adRequest) {
                clearRequestTimer(req);
                mWaitings.remove(req);
                req.invalidate();
                break;
            }
        }
    }

    /**
     * Gathers from both lists before cancelling, for the same reason as removePending.
     */
    public void cancelAllRequestByLisener(DGAdRequest.Listener listener) {
        ArrayList<DGAdRequest> requests = new ArrayList<>();
        for (DGAdRequest req : mRequestings) {
            if (req.getListener() == listener) {
                requests.add(req);
            }
        }

        for (DGAdRequest req : mWaitings) {
            if (req.getListener() == listener) {
                requests.add(req);
            }
        }

        for (DGAdRequest req : requests) {
            cancelRequest(req);
        }
    }

    /**
     * Stops the schedule first so no tick runs while the lists are emptied. Timers and requests
     * are invalidated before the maps and lists are cleared, and no listener is told.
     */
    public void cancelAll() {
        stopSchedule();

        for (DGAdTimer timer : mTimers.values()) {
            timer.invalidate();
        }
        for (DGAdTimer timer : mDiscardTimers.values()) {
            timer.invalidate();
        }

        for (DGAdRequest req : mRequestings) {
            req.invalidate();
        }
        for (DGAdRequest req : mWaitings) {
            req.invalidate();
        }

        mTimers.clear();
        mDiscardTimers.clear();
        mRequestings.clear();
        mWaitings.clear();
    }

    /**
     * 在ReqestID不存在在请求队列，则在等待队列中查找
     */
    public boolean hasRequest(String requestId) {
        // requestId must not be null, or equals throws; requests whose own id is null never match.
        for (DGAdRequest req : mRequestings) {
            if (requestId.equals(req.getRequestId())) {
                return true;
            }
        }

        for (DGAdRequest req : mWaitings) {
            if (requestId.equals(req.getRequestId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 指定Ad TYpe,指定Adapter,是否存在请求广告
     */
    public boolean hasRequestAd(DGAdType adType, DGAdPlatform platform) {
        // Only the in-flight list is searched, so waiting requests of the same type and platform
        // do not count; onSchedule uses this to hold back a second in-flight request of one type
        // and platform.
        for (DGAdRequest req : mRequestings) {
            if (req.getAdapter().getAdType() == adType &&
                    req.getAdapter().getPlatform() == platform) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the adapter by identity, first among in-flight requests and then among waiting ones;
     * a miss is logged as an error and yields null.
     */
    public DGAdRequest queryRequestByAdapter(DGAdAdapter adapter) {
        for (DGAdRequest req : mRequestings) {
            if (req.getAdapter() == adapter) {
                return req;
            }
        }

        for (DGAdRequest req : mWaitings) {
            if (req.getAdapter() == adapter) {
                return req;
            }
        }

        DGAdLog.e("queryRequestByAdapter:%s", adapter.getPlatformId());
        return null;
    }

    /**
     * The request leaves the in-flight list and loses its timers before the listener hears of the
     * load, so no timeout can fire afterwards. The listener then owns the request, and without a
     * listener it is invalidated here. An adapter with no queued request is invalidated directly.
     */
    public void onAdRequestLoaded(DGAdAdapter adapter) {
        DGAdLog.d("onAdRequestLoaded:%s", adapter.getPlatformId());

        DGAdRequest req = queryRequestByAdapter(adapter);
        if (req != null) {
            clearRequestTimer(req);
            mRequestings.remove(req);

            if (null != req.getListener()) {
                req.getListener().onRequestLoaded(req);
            } else {
                req.invalidate();
            }
        } else {
            adapter.invalidate();
        }
    }

    /**
     * Same flow as onAdRequestLoaded, but the listener receives the error code instead.
     */
    public void onAdRequestFailed(DGAdAdapter adapter, DGAdErrorCode errorCode) {
        DGAdLog.d("onAdRequestFailed:%s %s error:%s", adapter.getPlatformId(), adapter.getAdType(), errorCode);

        DGAdRequest req = queryRequestByAdapter(adapter);
        if (req != null) {
            clearRequestTimer(req);
            mRequestings.remove(req);

            if (null != req.getListener()) {
                req.getListener().onRequestFailedToLoad(req, errorCode);
            } else {
                req.invalidate();
            }
        } else if (adapter != null) {
            adapter.invalidate();
        }
    }

    /**
     * With a positive launch delay, the schedule start is posted on the main handler once, and
     * calling launch again while that post is pending adds nothing. Otherwise the schedule starts
     * at once.
     */
    public void launch() {
        DGAdLog.d("launch %d", mLaunchDelay);
        mRunning = true;

        if (mLaunchDelay > 0) {
            if (null == mLaunchRunnable) {
                mLaunchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startSchedule();
                    }
                };
                DGAdHandler.INSTANCE.postInMain(mLaunchRunnable, mLaunchDelay);
            }
        } else {
            startSchedule();
        }
    }

    /**
     * Cancels a pending delayed launch and stops the schedule, which also frees the timer group
     * slot. Valid request timers are paused rather than invalidated so resume can continue them.
     */
    public void pause() {
        if (!mRunning) return;

        if (null != mLaunchRunnable) {
            DGAdHandler.INSTANCE.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }

        stopSchedule();

        for (DGAdTimer timer : mTimers.values()) {
            if (timer.isValid()) {
                timer.pause();
            }
        }
        for (DGAdTimer timer : mDiscardTimers.values()) {
            if (timer.isValid()) {
                timer.pause();
            }
        }
    }

    /**
     * Before the first real schedule start, resume goes through launch again, so the launch delay
     * applies anew; afterwards the schedule restarts directly. Valid request timers are resumed in
     * both cases.
     */
    public void resume() {
        if (!mRunning) return;
        if (mLaunched) {
            startSchedule();
        } else {
            launch();
        }

        for (DGAdTimer timer : mTimers.values()) {
            if (timer.isValid()) {
                timer.resume();
            }
        }
        for (DGAdTimer timer : mDiscardTimers.values()) {
            if (timer.isValid()) {
                timer.resume();
            }
        }
    }

    /**
     * Clears mLaunchRunnable because this may be that runnable's own run. It then takes a slot in
     * the shared timer group, and the delay reported for that slot decides whether the real start
     * is posted once or done now.
     */
    private void startSchedule() {
        mLaunchRunnable = null;

        if (-1 != mTimerIndex) {
            return;
        }

        mTimerIndex = DGAdTimerGroup.getInstance().addIndex();
        long time = DGAdTimerGroup.getInstance().delayMsFromNowByIndex(mTimerIndex);
        DGAdLog.d("delayMsFromNowByIndex:%d => %d", mTimerIndex, time);

        if (time > 0) {
            if (null == mScheduleRunnable) {
                mScheduleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        _startSchedule();
                    }
                };
                DGAdHandler.INSTANCE.postInMain(mScheduleRunnable, time);
            }
        } else {
            _startSchedule();
        }
    }

    /**
     * Does nothing if destroy cleared mRunning while a start was pending, and never builds a
     * second repeating timer. On the very first start only, onSchedule also runs right away
     * instead of waiting for the timer.
     */
    private void _startSchedule() {
        if (!mRunning) return;

        if (null == mScheduleTimer) {
            DGAdLog.d("startSchedule: %d", mScheduleInterval);
            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mScheduleInterval, true);
            mScheduleTimer.scheduleNow();

            if (!mLaunched) {
                mLaunched = true;
                onSchedule(mScheduleTimer);
            }
        } else {
            DGAdLog.d("schedule has already started!");
        }
    }

    /**
     * One tick sends at most one request. With 3 placements, 6 in-flight requests pause sending;
     * with no placements the limit is 0 and nothing is sent.
     */
    private void onSchedule(DGAdTimer timer) {
        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            long time = System.currentTimeMillis();
            DGAdLog.d("DGAdRequestMgr onSchedual:" + (time - sLastScheduleMs));
            sLastScheduleMs = time;
        }

        //如果正在请求的广告数量>=2倍Placement数量，暂停发送广告请求，返回
        int reqPausedCount = mPlacements.size() * 2;
        if (mRequestings.size() >= reqPausedCount) {
            DGAdLog.d("DGAdRequestMgr reqs:paused as %d >= %d", mRequestings.size(), reqPausedCount);
        } else {

            // 打印队列中的请求
            if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                String reqs = "[";
                for (DGAdRequest req : mWaitings) {
                    reqs += (req.getAdapter().getPlatformId() + ",");
                }
                reqs += "]";
                DGAdLog.d("AdTag 等待的请求:%s ", reqs);
            }

            // 遍历等待队列，发送第一个可发送的请求，丢弃被监听者拒绝的请求
            DGAdRequest req;
            int count = mWaitings.size();
            for (int i = 0; i < count; i++) {
                req = mWaitings.get(i);

                // Admob 和Facebook 不做限制
                if (req.getAdapter().getPlatform() != DGAdPlatform.Admob && req.getAdapter().getPlatform() != DGAdPlatform.Facebook) {
                    // 除Admob 和Facebook 不允许有同类型的广告激活
                    if (hasRequestAd(req.getAdapter().getAdType(), req.getAdapter().getPlatform())) {
                        DGAdLog.d("1 skip req:%s adtype=%s",
                                req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
                        continue;
                    }
                }

                // A request without a listener is treated as Send.
                DGAdRequest.Code code = DGAdRequest.Code.Send;
                if (req.getListener() != null) {
                    code = req.getListener().onRequestWillSent(req);
                }
                if (DGAdRequest.Code.Skip == code) {
                    DGAdLog.d("2 skip req:%s adtype=%s",
                            req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
                } else {
                    // Removing at index i shifts later entries down, so i and count step back to
                    // read the next one. For example, with 3 waiting and a Discard at index 0, the
                    // former index 1 is read next at index 0 and count becomes 2.
                    mWaitings.remove(i);
                    --i;
                    --count;

                    if (DGAdRequest.Code.Discard == code) {
                        DGAdLog.d("discard req:%s %s",
                                req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
                        req.invalidate();
                    } else {
                        //只发送一个广告请求
                        sendAdRequest(req);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cancels a pending schedule start, returns the timer group slot so a later startSchedule
     * takes a fresh one, and invalidates the repeating timer. mLaunched is left set, so resume
     * later restarts without launch.
     */
    private void stopSchedule() {
        if (null != mScheduleRunnable) {
            DGAdHandler.INSTANCE.cancelRunnable(mScheduleRunnable);
            mScheduleRunnable = null;
        }

        if (-1 != mTimerIndex) {
            DGAdTimerGroup.getInstance().removeIndex(mTimerIndex);
            mTimerIndex = -1;
        }

        _stopSchedule();
    }

    private void _stopSchedule() {
        if (null != mScheduleTimer) {
            mScheduleTimer.invalidate();
            mScheduleTimer = null;
        }
    }

    /**
     * 发送广告请求
     */
    private void sendAdRequest(DGAdRequest req) {
        if (DataTransferStation.getSettings().isDebuggerEnabled()) {
            long time = System.currentTimeMillis();
            DGAdLog.d("DGAdRequestMgr sendAdRequest:adType=%s %s %d", req.getAdapter().getAdType(), req.getAdapter().getPlatformId(), time - sLastSendMs);
            sLastSendMs = time;
        } else {
            DGAdLog.d("DGAdRequestMgr sendAdRequest:adType=%s %s", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
        }

        DGAdLog.d("AdTag %s %s 发送请求!", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
        mRequestings.add(req);
        if (req.getTimeout() > 0) {
            DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onTimeout(timer);
                }
            }, req.getTimeout(), false, req);
            mTimers.put(req, timer);
            timer.scheduleNow();
        } else if (req.getDiscardTimeout() > 0) {
            DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onDiscardTimeout(timer);
                }
            }, req.getDiscardTimeout(), false, req);
            mDiscardTimers.put(req, timer);
            timer.scheduleNow();
        }
        req.loadAd();
    }

    /**
     * The listener hears of the timeout first and may invalidate the request, which nulls its
     * adapter; then the request is only dropped from the in-flight list. Otherwise it stays in
     * flight for the rest of the discard time: with timeout 5000 and discard timeout 8000, a 3000
     * ms discard timer is armed. If the discard timeout is not longer, the request is discarded at
     * once.
     */
    private void onTimeout(DGAdTimer timer) {
        DGAdRequest req = (DGAdRequest) timer.getUserInfo();
        DGAdLog.d("%s onTimeout:%s", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
        mTimers.remove(req);
        timer.invalidate();
        if (null != req.getListener()) {
            req.getListener().onRequestTimeout(req);
        }

        if (req.getAdapter() == null) { // 监听者已使请求失效，只从请求队列移除
            mRequestings.remove(req);
            return;
        } else {
            long remaining = req.getDiscardTimeout() - req.getTimeout();
            if (remaining > 0) { // 在剩余的丢弃时间后再丢弃请求
                DGAdTimer discard = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        onDiscardTimeout(timer);
                    }
                }, remaining, false, req);
                mDiscardTimers.put(req, discard);
                discard.scheduleNow();
                return;
            }
        }

        mRequestings.remove(req);
        if (null != req.getListener()) {
            req.getListener().onRequestDiscard(req);
        }
        req.invalidate();
    }

    /**
     * Ends an in-flight request: it leaves the list, the listener gets onRequestDiscard, and
     * invalidate then drops its adapter and listener.
     */
    private void onDiscardTimeout(DGAdTimer timer) {
        DGAdRequest req = (DGAdRequest) timer.getUserInfo();
        DGAdLog.d("%s onDiscardTimeout:%s", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
        mDiscardTimers.remove(req);
        timer.invalidate();
        mRequestings.remove(req);
        if (null != req.getListener()) {
            req.getListener().onRequestDiscard(req);
        }
        req.invalidate();

    }

    /**
     * Invalidates and forgets whichever of the two timers the request has; it does nothing when
     * the request has none.
     */
    private void clearRequestTimer(DGAdRequest req) {
        if (mTimers.containsKey(req)) {
            mTimers.get(req).invalidate();
            mTimers.remove(req);
        }

        if (mDiscardTimers.containsKey(req)) {
            mDiscardTimers.get(req).invalidate();
            mDiscardTimers.remove(req);
        }
    }

}
