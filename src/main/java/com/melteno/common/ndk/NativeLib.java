/*
 * Loads the common_ndk native library once, when the class is first used, and passes a Context to
 * it; load and call failures are recorded, not thrown.
 */
package com.melteno.common.ndk;

import android.content.Context;

import com.melteno.common.AppContext;

public class NativeLib {
    static {
        try {
            System.loadLibrary("common_ndk");
        } catch (Throwable e) {
            AppContext.recordException(e);
        }
    }

    public static native void setContext(Context context);

    public static void init(final Context context) {
        try {
            setContext(context);
        } catch (Throwable e) {
            AppContext.recordException(e);
        }
    }
}
