package com.melteno.tactic.owl.base.common;

import com.melteno.googlead.common.utils.DGAdHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * One-shot or repeating timer. It counts on a background Timer thread and always runs the callback
 * on the main thread through DGAdHandler. Once invalidated it can never be scheduled again.
 */
public class DGAdTimer {

    public interface TimerRunnable {
        void run(DGAdTimer timer);
    }

    /**
     * A single Timer thread serves every instance. Each task only posts to the main thread, so no
     * instance holds it for long.
     */
    private static final Timer sTimer = new Timer();

    private long mStartNanos = 0;
    private long mInitPeriodMills;
    private boolean mRepeats;
    private boolean mPaused = false;
    private TimerRunnable mTimerRunnable;
    // As for the TimerTask, please read the javadoc of Timer.
    private TimerTask mTimerTask = null;
    private Object mUserInfo;
    /**
     * mPeriodMills is the time left before the next fire. mInitPeriodMills is the full period,
     * restored on each repeat.
     */
    private long mPeriodMills;

    /**
     * Constructor for non-repeatable timer.
     *
     * @param listener     A timer listener.
     * @param initPeriodMs Timer period by milliseconds.
     */
    public DGAdTimer(TimerRunnable listener, long initPeriodMs) {
        this(listener, initPeriodMs, false, null);
    }

    /**
     * Constructor for non-repeatable timer with user info.
     *
     * @param listener     A timer listener.
     * @param initPeriodMs Timer period by milliseconds.
     * @param userInfo     User information bundled with this timer. You can later get it back by
     *                     {@link #getUserInfo()}
     */
    public DGAdTimer(TimerRunnable listener, long initPeriodMs, Object userInfo) {
        this(listener, initPeriodMs, false, userInfo);
    }

    /**
     * Constructor timer without user info.
     *
     * @param listener     A timer listener.
     * @param initPeriodMs Timer period by milliseconds.
     * @param repeats      The timer repeats only if this argument is <code>true</code>.
     */
    public DGAdTimer(TimerRunnable listener, long initPeriodMs, boolean repeats) {
        this(listener, initPeriodMs, repeats, null);
    }

    /**
     * Constructor timer with user info.
     *
     * @param listener     A timer listener.
     * @param initPeriodMs Timer period by milliseconds.
     * @param repeats      The timer repeats only if this argument is <code>true</code>.
     * @param userInfo     User information bundled with this timer. You can later get it back by
     *                     {@link #getUserInfo()}
     */
    public DGAdTimer(TimerRunnable listener, long initPeriodMs, boolean repeats, Object userInfo) {
        mTimerRunnable = listener;
        mInitPeriodMills = initPeriodMs;
        mRepeats = repeats;
        mUserInfo = userInfo;
        mPeriodMills = mInitPeriodMills;
    }

    /**
     * To judge whether the timer is valid or not.
     */
    public boolean isValid() {
        return mTimerRunnable != null;
    }

    /**
     * To judge whether the timer has been scheduled or not.
     */
    public boolean isScheduled() {
        return mTimerTask != null;
    }

    /**
     * To judge whether the timer has been paused or not.
     */
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Obtains the past duration of timer.
     *
     * @return The result is in milliseconds.
     */
    public long getPastMills() {
        // 0 means the timer was never started, and then 0 is returned.
        if (mStartNanos > 0) {
            long elapsedNanos = System.nanoTime() - mStartNanos;
            return TimeUnit.MILLISECONDS.convert(elapsedNanos, TimeUnit.NANOSECONDS);
        }
        return 0;
    }

    /**
     * Updates the period of the timer, rescheduling it if it is scheduled.
     *
     * @param period The new timer period by milliseconds.
     */
    public void updateSchedule(long period) {
        if (period != mInitPeriodMills) {
            // 防止修改 period 为负值？
            mPeriodMills = Math.max(0L, mPeriodMills + (period - mInitPeriodMills));
            mInitPeriodMills = period;

            if (isScheduled()) {
                unSchedule();
                // Removes the time already spent since the last start. Continuing the example,
                // after 1000 ms elapsed it fires in 2000 ms.
                mPeriodMills = Math.max(0L, mPeriodMills - getPastMills());
                scheduleNow();
            }
        }
    }

    /**
     * Schedules the timer; fires at once if the remaining period is under 10 milliseconds.
     */
    public void scheduleNow() {
        if (isValid() && !isScheduled()) {
            // Under 10 ms it fires at once. The callback is still posted to the main thread, so it
            // never runs inside this call.
            if (mPeriodMills < 10) {
                onTimerEvent();
            } else {
                mStartNanos = System.nanoTime();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        onTimerEvent();
                    }
                };
                sTimer.schedule(mTimerTask, mPeriodMills);
            }
        }
    }

    /**
     * Cancels the timer.
     */
    public void invalidate() {
        // After this isValid() is false, so scheduleNow() and resume() do nothing.
        if (isValid()) {
            unSchedule();
            mTimerRunnable = null;
            mUserInfo = null;
        }
    }

    /**
     * To pause the timer.
     *
     * @return TRUE if paused, FALSE otherwise.
     */
    public boolean pause() {
        if (!isValid()) {
            DGAdLog.e("Cannot pause invalidated timer!");
            return false;
        }

        if (!isScheduled() && !isPaused()) {
            DGAdLog.e("Try to pause a timer that was never scheduled!");
            return false;
        }

        if (isPaused()) {
            DGAdLog.d("Timer was already paused.");
            return true;
        }

        long pastMills = getPastMills();

        // More time has passed than remained, so a fire is due or already posted. Returning false
        // avoids storing a negative remainder.
        if (pastMills > mPeriodMills) {
            DGAdLog.e("Found a bug when tring to pause a timer!");
            return false;
        }

        unSchedule();
        mPaused = true;
        // Keeps only the remainder: a 5000 ms period paused after 2000 ms resumes with 3000 ms.
        mPeriodMills -= pastMills;
        return true;
    }

    /**
     * To resume the paused timer.
     *
     * @return TRUE if resumed, FALSE otherwise.
     */
    public boolean resume() {
        if (!isValid()) {
            DGAdLog.e("Cannot resume invalidated timer!");
            return false;
        }

        if (!isPaused()) {
            DGAdLog.d("Try to resume a timer that was never paused.");
            return true;
        }

        // scheduleNow() resets mStartNanos, so elapsed time counts from the resume.
        mPaused = false;
        scheduleNow();
        return true;
    }

    protected void unSchedule() {
        if (isScheduled()) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    // The callback to the timer period is posted to DGAdHandler.INSTANCE.postInMain. Therefore, this
    // runnable will be run in main thread so we don't need to care about synchronization between
    // pause(), resume() and onTimerEvent().
    private void onTimerEvent() {
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                // For repeatable timer, reset start time, since the onTimerEvent is exactly at the
                // beginning of next preiod.
                if (mRepeats) {
                    // The full period is restored before the callback, so a pause() or
                    // updateSchedule() made inside it works from a fresh period.
                    mStartNanos = System.nanoTime();
                    mPeriodMills = mInitPeriodMills;
                }

                if (mTimerRunnable != null) {
                    mTimerRunnable.run(DGAdTimer.this);
                }

                if (!mRepeats) {
                    // Invalidation happens only after the callback, so the callback can still read
                    // getUserInfo().
                    invalidate();
                } else {
                    // To repeat the timer by resetting it.
                    unSchedule();
                    scheduleNow();
                }
            }
        }, 0L);
    }

    public Object getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(Object userInfo) {
        mUserInfo = userInfo;
    }
}
