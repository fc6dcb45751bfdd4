/*
 * Provides handlers for the main thread and for one background thread started at class load, with
 * helpers to post Runnables.
 */
package com.tornerel.tax.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tornerel.tax.StringCipher;

public class Handlers {
    public static final Handler mainHandler;
    public static final Handler workerHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        // Starting first matters: getLooper waits for the looper and returns null for a thread not
        // running.
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    public static void postToMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public static void postToMainDelayed(Runnable runnable, final long time) {
        if (mainHandler != null) {
            mainHandler.postDelayed(runnable, time);
        }
    }

    /**
     * Background tasks run one at a time, so a slow task delays later ones.
     */
    public static void postToWorkerDelayed(Runnable runnable, final long time) {
        if (workerHandler != null) {
            workerHandler.postDelayed(runnable, time);
        }
    }
}
