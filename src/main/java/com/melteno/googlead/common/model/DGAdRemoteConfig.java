package com.melteno.googlead.common.model;

import android.text.TextUtils;

/**
 * Facade over a single Listener; every getter returns the caller's default until setListener
 * supplies one, and setting null restores that behaviour.
 */
public class DGAdRemoteConfig {
    private static DGAdRemoteConfig mInstance;
    private Listener mListener;

    public static synchronized DGAdRemoteConfig getInstance() {
        DGAdRemoteConfig dGAdRemoteConfig;
        synchronized (DGAdRemoteConfig.class) {
            if (mInstance == null) {
                mInstance = new DGAdRemoteConfig();
            }
            dGAdRemoteConfig = mInstance;
        }
        return dGAdRemoteConfig;
    }

    public Listener getListener() {
        return this.mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public boolean getBoolForKey(String str, boolean z) {
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getBoolForKey(str, z);
        }
        return z;
    }

    public int getIntForKey(String str, int i) {
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getIntForKey(str, i);
        }
        return i;
    }

    public double getDoubleForKey(String str, double d) {
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getDoubleForKey(str, d);
        }
        return d;
    }

    public String getStringForKey(String str, String str2) {
        Listener listener = this.mListener;
        if (listener != null) {
            return listener.getStringForKey(str, str2);
        }
        return str2;
    }

    public float[] getFloatArrayForKey(String str, float[] fArr) {
        // An empty default means both a missing key and an absent listener end in the fArr
        // fallback.
        String trim = getStringForKey(str, "").trim();
        if (TextUtils.isEmpty(trim)) {
            return fArr;
        }
        // Comma separated with spaces allowed, e.g. "0.5, 1,2" gives {0.5f, 1.0f, 2.0f}.
        String[] split = trim.split(",");
        float[] fArr2 = new float[split.length];
        try {
            for (int i = 0; i < split.length; i++) {
                fArr2[i] = Float.parseFloat(split[i].trim());
            }
            return fArr2;
        } catch (NumberFormatException unused) {
            return fArr;
        }
    }

    public interface Listener {
        boolean getBoolForKey(String str, boolean z);

        double getDoubleForKey(String str, double d);

        int getIntForKey(String str, int i);

        String getStringForKey(String str, String str2);
    }
}
