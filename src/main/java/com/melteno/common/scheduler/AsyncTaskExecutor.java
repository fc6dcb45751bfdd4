/*
 * Base class whose execute hands the parameters to doInBackground on a shared cached pool of
 * daemon threads; the result is discarded, so any output has to be delivered from inside
 * doInBackground.
 */
package com.melteno.common.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a shared background pool.
 */
public abstract class AsyncTaskExecutor<Params, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AsyncTaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final void execute(Params... params) {
        EXECUTOR.execute(() -> doInBackground(params));
    }
}
