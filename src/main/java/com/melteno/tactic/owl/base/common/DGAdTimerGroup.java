/*
 * Singleton that hands out up to four slot indices and staggers their delays across a 1500 ms
 * interval. Releasing the last slot clears the shared timestamp, so the next request for slot 0
 * restarts the cycle with zero delay; other delays count from that timestamp, each index shifted
 * by 375 ms.
 */
package com.melteno.tactic.owl.base.common;

import java.util.ArrayList;

public class DGAdTimerGroup {

    private static DGAdTimerGroup mInstance = null;

    public final static int Limits = 4;
    public final static int Interval = 1500;

    private long mTimestamp = 0;
    private int mLimits = Limits;
    private int mInterval = Interval;
    private ArrayList<Integer> mGroups = new ArrayList<>();

    public synchronized static DGAdTimerGroup getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdTimerGroup();
        }
        return mInstance;
    }

    public int addIndex() {
        // With 0 and 2 held this returns 1; it returns -1 once all are held.
        for (int i = 0; i < mLimits; i++) {
            if (!mGroups.contains(i)) {
                mGroups.add(i);
                return i;
            }
        }
        DGAdLog.e("%s addIndex: %d", mGroups, mGroups.size());
        return -1;
    }

    public void removeIndex(int index) {
        // Searching by value first matters because remove(int) removes by position, not by value.
        int cur = mGroups.indexOf(index);
        if (-1 != cur) {
            mGroups.remove(cur);
            if (mGroups.isEmpty()) {
                mTimestamp = 0;
            }
        } else {
            DGAdLog.e("%s removeIndex: %d", mGroups, index);
        }
    }

    public long delayMsFromNowByIndex(int index) {
        if (0 == index && 0 == mTimestamp) {
            mTimestamp = System.currentTimeMillis();
            return 0;
        }

        if (mInterval > 0) {
            long diff = 0;
            long now = System.currentTimeMillis();
            if (mTimestamp >= now) {
                diff = now;
                now = mTimestamp;
            } else {
                diff = mTimestamp;
            }
            long offset = now - diff;

            // Timestamp 2000 ms ago, index 2: 1500 - 2000 % 1500 = 1000, plus 2 × 375 = 1750 ms.
            return (mInterval - (offset % mInterval)) + (index * getMinIntervalMs());
        }
        return 0;
    }

    private int getMinIntervalMs() {
        if (mInterval > 0 && mLimits > 0) {
            return mInterval / mLimits;
        }
        return 0;
    }

}
