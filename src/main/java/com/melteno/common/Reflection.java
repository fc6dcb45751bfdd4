package com.melteno.common;

import java.lang.reflect.Method;

public class Reflection {
    /**
     * Reads a system property through android.os.SystemProperties; "" when it can't be read.
     */
    public static String getProp(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
