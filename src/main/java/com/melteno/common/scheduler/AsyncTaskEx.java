/*
 * Adapts AsyncTask to lambdas: a Task runs in the background and its result reaches a Callback in
 * onPostExecute. A thrown Exception is posted to the ErrorHandler on the main looper.
 */
package com.melteno.common.scheduler;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

@SuppressWarnings("unused")
public class AsyncTaskEx<Params, Result> extends AsyncTask<Params, Void, Result> {
    private final Task<Params, Result> task;
    private final Callback<Result> callback;
    private final ErrorHandler errorHandler;

    public interface Task<Params, Result> {
        Result doInBackground(Params... params) throws Exception;
    }

    public interface Callback<Result> {
        void onResult(Result result);
    }

    public interface ErrorHandler {
        void onError(Exception e);
    }

    public AsyncTaskEx(final Task<Params, Result> task, final Callback<Result> callback) {
        this(task, callback, null);
    }

    public AsyncTaskEx(final Task<Params, Result> task, final Callback<Result> callback, final ErrorHandler errorHandler) {
        this.task = task;
        this.callback = callback;
        this.errorHandler = errorHandler;
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return task.doInBackground(params);
        } catch (Exception e) {
            if (errorHandler != null) {
                // The handler targets the main looper because doInBackground runs on a worker
                // thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> errorHandler.onError(e));
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
