/*
 * Runs submitted and delayed tasks on the single daemon thread of a scheduled executor; that
 * thread ends when idle and a new one is created for the next task.
 */
package com.melteno.common.scheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One named worker thread that runs tasks in order and ends after a minute without work.
 */
public class SingleThreadCachedScheduler implements ThreadScheduler {
    private final ScheduledThreadPoolExecutor executor;

    public SingleThreadCachedScheduler(String name) {
        executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        // Lets the sole core thread end after 60 idle seconds; this must come after
        // setKeepAliveTime, since with a zero keep-alive this call throws
        // IllegalArgumentException.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void schedule(Runnable runnable, long delayMillis) {
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
