/*
 * Soft checks for null references, boolean state and the UI thread that return a result instead of
 * throwing. On failure each check returns false and, only when the debugger setting is enabled,
 * builds an exception with the caller's message or a default text and passes it to
 * DGAdHandler.INSTANCE.onException; the exception is never thrown here.
 */
package com.melteno.tactic.owl.base.common;

import android.os.Looper;

import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;

public class DGAdAssert {

    public static boolean checkNotNull(Object object) {
        return checkNotNull(object, null);
    }

    public static boolean checkNotNull(Object object, String errorMessage) {
        if (object == null) {
            if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                NullPointerException e = new NullPointerException(errorMessage == null ? "Object can not be null." : errorMessage);
                DGAdHandler.INSTANCE.onException(e);
            }
            return false;
        }
        return true;
    }

    public static boolean checkState(boolean expression) {
        return checkState(expression, null);
    }

    public static boolean checkState(boolean expression, String errorMessage) {
        if (!expression) {
            if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                IllegalStateException e = new IllegalStateException(errorMessage == null ? "Illegal state." : errorMessage);
                DGAdHandler.INSTANCE.onException(e);
            }
        }
        // Returning the expression itself lets callers write if (!checkState(x)) return; in one
        // step.
        return expression;
    }

    public static boolean checkUiThread() {
        return checkUiThread(null);
    }

    public static boolean checkUiThread(String errorMessage) {
        // Looper.myLooper() is null on a thread without a looper, so such threads also fail this
        // check.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                IllegalStateException e = new IllegalStateException(errorMessage == null ? "This method must be called from the UI thread." : errorMessage);
                DGAdHandler.INSTANCE.onException(e);
            }
            return false;
        }
        return true;
    }

}
