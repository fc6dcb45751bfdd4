/*
 * Thin static wrappers over android.util.Log, plus a helper that names the method that called the
 * caller.
 */
package com.tornerel.tax.log;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void iv(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static String getCallClassAndMethod() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is this method and frame 1 is its direct caller, so frame 2 is the caller's
        // caller. With fewer than three frames the last frame is used.
        StackTraceElement caller = trace.length > 2 ? trace[2] : trace[trace.length - 1];
        return caller.getClassName() + "." + caller.getMethodName();
    }
}
