package com.melteno.common.util;

import com.melteno.common.AppContext;

/**
 * Runs a task and reports what it throws through AppContext.recordException instead of crashing.
 */
public class SafeRunnable implements Runnable {
    private final Runnable runnable;

    public SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable e) {
            AppContext.recordException(e);
        }
    }
}
