package com.melteno.common.util;

import java.util.Locale;

public class StringUtil {
    /**
     * String.format with Locale.US, so numbers read the same on every device.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
