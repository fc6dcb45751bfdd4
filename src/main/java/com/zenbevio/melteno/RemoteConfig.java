/*
 * Static front for a remote config backend that is plugged in through setImpl. Until one is set,
 * the getters return false, 0, 0, "" or a null app id, and fetch reports failure. Only fetch goes
 * through AppContext.run; the getters call the backend directly on the caller's thread.
 */
package com.zenbevio.melteno;

import android.app.Activity;

import com.melteno.common.AppContext;

public class RemoteConfig {

    public interface OnCompleteListener {
        void onComplete(boolean success, boolean fromNet);
    }

    public interface Impl {
        String getAppId();

        void fetch(Activity activity, OnCompleteListener listener);

        boolean getBoolean(String key);

        double getDouble(String key);

        long getLong(String key);

        String getString(String key);

    }

    /**
     * One shared backend for all calls; replacing it affects every later call.
     */
    private static Impl _impl;

    public static void setImpl(Impl impl) {
        _impl = impl;
    }

    public static String getAppId() {

        if (_impl != null) {
            return _impl.getAppId();
        }
        return null;
    }

    public static void fetch(Activity activity, OnCompleteListener listener) {

        AppContext.run(new Runnable() {
            @Override
            public void run() {
                if (_impl != null) {
                    _impl.fetch(activity, listener);
                } else {
                    // With no backend the listener gets success false and fromNet false; a null
                    // listener is allowed.
                    if (listener != null) listener.onComplete(false, false);
                }
            }
        });
    }

    public static boolean getBoolean(String key) {
        if (_impl != null) {
            return _impl.getBoolean(key);
        }
        return false;
    }

    public static double getDouble(String key) {
        if (_impl != null) {
            return _impl.getDouble(key);
        }
        return 0;
    }

    public static long getLong(String key) {
        if (_impl != null) {
            return _impl.getLong(key);
        }
        return 0;
    }

    public static String getString(String key) {
        if (_impl != null) {
            return _impl.getString(key);
        }
        return "";
    }
}
