/*
 * Holds the settings handed to AppContext.onCreate: debug and log switches, the class name of the
 * game activity, an optional exception handler and a strict-mode flag. Only the handler and strict
 * mode can change after construction. AppContext reads these fields to choose logging, to decide
 * which activity counts as the game, and to decide how recordException reports.
 */
package com.melteno.common;

import android.content.Context;

import com.melteno.common.handler.ExceptionHandler;

public class AppConfig {
    final String gameActivity;
    final boolean isDebug;
    final boolean enableLog;
    private ExceptionHandler exceptionHandler;
    final Context context;

    private boolean strictMode = false;

    @Deprecated
    public AppConfig(Context context, boolean isDebug, boolean enableLog) {
        // Both deprecated forms pass a null game activity, so AppContext.isGameActivity returns
        // false for every activity and no game callbacks fire.
        this(context, isDebug, enableLog, null, null);
    }

    @Deprecated
    public AppConfig(Context context, boolean isDebug, boolean enableLog, ExceptionHandler exceptionHandler) {
        this(context, isDebug, enableLog, null, exceptionHandler);
    }

    public AppConfig(Context context, boolean isDebug, boolean enableLog, String gameActivity) {
        this(context, isDebug, enableLog, gameActivity, null);
    }

    /**
     * The given context is replaced by its application context, so the config never holds an
     * Activity; a null context throws here.
     */
    public AppConfig(Context context, boolean isDebug, boolean enableLog, String gameActivity, ExceptionHandler exceptionHandler) {
        this.isDebug = isDebug;
        this.enableLog = enableLog;
        this.gameActivity = gameActivity;
        this.exceptionHandler = exceptionHandler;
        this.context = context.getApplicationContext();
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public Context getContext() {
        return context;
    }

    public String getGameActivity() {
        return gameActivity;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * 开启严格模式, AppContext.recordException 的异常会包装成 IllegalStateException 抛出
     */
    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    /**
     * 是否是严格模式, AppContext.recordException 的异常会包装成 IllegalStateException 抛出
     */
    public boolean isStrictMode() {
        return strictMode;
    }
}
