/*
 * Contract for running a task now or after a millisecond delay.
 */
package com.melteno.common.scheduler;

public interface ThreadScheduler {
    void submit(Runnable runnable);

    void schedule(Runnable runnable, long delayMillis);
}
