/*
 * Process-wide holder, created lazily, that forwards typed remote-config lookups to a pluggable
 * Listener and returns the caller's default whenever no listener is set. getFloatArrayForKey
 * builds on the string lookup and parses a comma-separated value into floats. The listener can be
 * replaced at any time through setListener, and each getter reads it once before using it.
 */
package com.melteno.googlead.common.model;

import android.text.TextUtils;

public class DGAdRemoteConfig {
    private static DGAdRemoteConfig mInstance;
    private Listener mListener;

    /**
     * The synchronized modifier and the inner block both lock the class object, so the inner lock
     * is re-entrant and only one instance is ever created.
     */
    public static synchronized DGAdRemoteConfig getInstance() {
        synchronized (DGAdRemoteConfig.class) {
            if (mInstance == null) {
                mInstance = new DGAdRemoteConfig();
            }
            return mInstance;
        }
    }

    public Listener getListener() {
        return this.mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public boolean getBoolForKey(String key, boolean defaultValue) {
        // Copying the field to a local makes the null check and the call use the same listener,
        // even if setListener runs in between.
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getBoolForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public int getIntForKey(String key, int defaultValue) {
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getIntForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public double getDoubleForKey(String key, double defaultValue) {
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getDoubleForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public String getStringForKey(String key, String defaultValue) {
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getStringForKey(key, defaultValue);
        }
        return defaultValue;
    }

    public float[] getFloatArrayForKey(String key, float[] defaultValue) {
        // An empty default means both a missing key and an absent listener end in the defaultValue
        // fallback.
        String text = getStringForKey(key, "").trim();
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        // For example, "1.5, 2 ,3" splits into three parts that trim to 1.5f, 2f and 3f, while
        // "1,2," yields two parts because split drops trailing empty strings.
        String[] parts = text.split(",");
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i].trim());
            }
            return values;
        } catch (NumberFormatException unused) {
            return defaultValue;
        }
    }

    /**
     * Implementations receive the caller's default and decide for themselves when to return it.
     */
    public interface Listener {
        boolean getBoolForKey(String key, boolean defaultValue);

        double getDoubleForKey(String key, double defaultValue);

        int getIntForKey(String key, int defaultValue);

        String getStringForKey(String key, String defaultValue);
    }
}
