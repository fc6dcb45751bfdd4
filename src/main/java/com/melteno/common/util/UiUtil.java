/*
 * Short toast helpers; the varargs overload formats its message first.
 */
package com.melteno.common.util;

import android.widget.Toast;

import com.melteno.common.AppContext;

public class UiUtil {
    /**
     * Shows a short toast on the main thread.
     */
    public static void toast(String message) {
        AppContext.run(() -> Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void toast(String format, Object... args) {
        // With no arguments the text is shown as is, so a literal % cannot make String.format
        // throw.
        toast(args.length == 0 ? format : StringUtil.format(format, args));
    }
}
