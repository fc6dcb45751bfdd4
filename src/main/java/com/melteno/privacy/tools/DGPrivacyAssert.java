/*
 * Assertion helpers that throw in debug mode and otherwise return a boolean so release callers can
 * branch on the result. Each check builds its exception first, throws it only when
 * DgPrivacySetting reports debug, and returns false on failure; a null message falls back to fixed
 * default text.
 */
package com.melteno.privacy.tools;

import android.os.Looper;

public class DGPrivacyAssert {
    /**
     * 验证非空
     *
     * @param reference
     * @return true:非空 false:空
     */
    public static boolean checkNotNull(Object reference) {
        return checkNotNull(reference, null);
    }

    /**
     * 验证非空
     *
     * @param reference
     * @return true:非空 false:空
     */
    public static boolean checkNotNull(Object reference, String msg) {
        // In release nothing is thrown or logged, so callers must test the return value to skip
        // work on null.
        if (reference == null) {
            NullPointerException exception = new NullPointerException(msg == null ? "Object can not be null." : msg);
            if (DgPrivacySetting.INSTANCE.isDebug()) {
                throw exception;
            }
            return false;
        }
        return true;
    }

    /**
     * 检查逻辑正确性
     *
     * @param expression
     * @return true:通过校验 false:未通过校验
     */
    public static boolean checkState(boolean expression) {
        return checkState(expression, null);
    }

    /**
     * 检查逻辑正确性
     *
     * @param expression
     * @return true:通过校验 false:未通过校验
     */
    public static boolean checkState(boolean expression, String msg) {
        if (!expression) {
            IllegalStateException exception = new IllegalStateException(msg == null ? "Illegal state." : msg);
            if (DgPrivacySetting.INSTANCE.isDebug()) {
                throw exception;
            }
        }
        // Returns the input unchanged, so in release a false expression yields false without
        // throwing.
        return expression;
    }

    public static boolean checkUiThread() {
        return checkUiThread(null);
    }

    public static boolean checkUiThread(String msg) {
        // Compares the main Looper with this thread's Looper; a thread that has no Looper gets
        // null from myLooper and fails the check.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            IllegalStateException exception = new IllegalStateException(msg == null ? "This method must be called from the UI thread." : msg);
            if (DgPrivacySetting.INSTANCE.isDebug()) {
                throw exception;
            }
            return false;
        }
        return true;
    }
}
