/*
 * Reports once when a fixed number of countDown calls arrive. The call that brings the counter to
 * zero delivers true, and the optional timeout delivers false if it fires first; compareAndSet on
 * done lets only one result through.
 */
package com.melteno.common.util;

import com.melteno.common.AppContext;
import com.melteno.common.callback.Callback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DGCountDownTask {
    private final AtomicInteger counter;
    private final Callback<Boolean> resultCallback;
    private final AtomicBoolean done = new AtomicBoolean(false);

    public DGCountDownTask(final int total, final Callback<Boolean> callback) {
        this.counter = new AtomicInteger(total);
        this.resultCallback = callback;
    }

    public DGCountDownTask(final int total, final long timeoutInMills, final Callback<Boolean> callback) {
        this.counter = new AtomicInteger(total);
        this.resultCallback = callback;
        AppContext.postDelayed(() -> {
            // Example: with total 3 and two calls made, the timeout sees counter 1 and reports
            // false; the third call then reaches zero but loses compareAndSet.
            if (counter.get() <= 0 || !done.compareAndSet(false, true)) return;
            callback.onCallback(false);
        }, timeoutInMills);
    }

    public void countDown() {
        if (counter.decrementAndGet() == 0 && done.compareAndSet(false, true)) {
            resultCallback.onCallback(true);
        }
    }
}
