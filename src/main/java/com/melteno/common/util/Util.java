/*
 * Reads AndroidManifest application meta-data, with an optional map cache filled through
 * AppContext.async. It also converts between JSONObject, plain objects and Bundle and rounds
 * doubles to a number of decimals. Until the cache task sets isMetaCacheInitialized, every lookup
 * queries PackageManager directly; after that, lookups are served from the map. The typed getters
 * build on getMetaDataObject and keep the caller's default when the value is missing or of another
 * type.
 */
package com.melteno.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.callback.Callback0;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Set only after the map has been filled, so a reader that sees true reads the completed map.
     */
    private static final AtomicBoolean isMetaCacheInitialized = new AtomicBoolean(false);
    private static Map<String, Object> metaDataCache;

    /**
     * Only the first call does anything, because the map is assigned before the task starts. Later
     * calls return at once and their callback is not run.
     */
    public static void initMetaDataCache(@Nullable final Callback0 callback) {
        if (metaDataCache != null) return;
        metaDataCache = new HashMap<>();
        AppContext.async(() -> {
            try {
                final Context context = AppContext.getContext();
                final PackageManager packageManager = context.getPackageManager();
                final ApplicationInfo info = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);

                if (info.metaData != null) {
                    for (String key : info.metaData.keySet()) {
                        metaDataCache.put(key, info.metaData.get(key));
                    }
                }
            } catch (Exception e) {
                AppContext.recordException(e);
            }

            // The flag is set even when loading failed. From then on lookups read the possibly
            // empty map and return null instead of querying PackageManager.
            isMetaCacheInitialized.set(true);
            if (callback != null) {
                AppContext.run(callback::onCallback);
            }
        });
    }

    /**
     * On the direct path a null metaData bundle makes the get call throw. That exception is caught
     * like a missing package and yields null, with a warning in debug builds.
     */
    @Nullable
    public static Object getMetaDataObject(@NonNull final String key) {
        if (!isMetaCacheInitialized.get()) {
            try {
                final Context context = AppContext.getContext();
                final PackageManager packageManager = context.getPackageManager();
                final ApplicationInfo info = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                return info.metaData.get(key);
            } catch (Exception e) {
                AppContext.recordException(e);
                if (AppContext.getInstance().isDebug()) {
                    DGLog.w("", StringUtil.format("%s not found in AndroidManifest.xml!", key));
                }
            }
        } else {
            return metaDataCache.get(key);
        }
        return null;
    }

    @Nullable
    public static String getMetaData(@NonNull final String key) {
        final Object object = getMetaDataObject(key);
        return object != null ? object.toString() : null;
    }

    /**
     * Only a Boolean value replaces the default; a value of another type keeps the default,
     * although it is still logged in debug builds.
     */
    public static boolean getMetaDataBoolean(@NonNull final String key, boolean defaultValue) {
        final Object object = getMetaDataObject(key);
        if (object != null) {
            if (object instanceof Boolean) {
                defaultValue = (Boolean) object;
            }

            if (AppContext.getInstance().isDebug()) {
                DGLog.i("", StringUtil.format("getMetaDataBoolean:key=%s,value=%s", key, defaultValue));
            }
        }

        return defaultValue;
    }

    /**
     * Integer values are widened to long; values of any other type, or a missing key, leave the
     * default unchanged.
     */
    public static long getMetaDataLong(@NonNull final String key, final long defaultValue) {
        long val = defaultValue;
        final Object object = getMetaDataObject(key);
        if (object instanceof Long || object instanceof Integer) {
            if (object instanceof Integer) {
                val = (Integer) object;
            } else {
                val = (Long) object;
            }

            if (AppContext.getInstance().isDebug()) {
                DGLog.i("", StringUtil.format("getMetaDataLong:key=%s,value=%s", key, val));
            }
        }

        return val;
    }

    /**
     * Scales, rounds with Math.round (halves go up) and scales back: reserve(3.14159, 2) computes
     * 314.159, rounds it to 314 and divides back to 3.14.
     */
    public static double reserve(final double value, final int decimal) {
        final double toReserve = Math.pow(10.0, decimal);
        return Math.round(value * toReserve) / toReserve;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static Bundle jsonToBundle(@NonNull final JSONObject json) throws JSONException {
        final Iterator<String> iter = json.keys();
        final Bundle bundle = new Bundle();
        while (iter.hasNext()) {
            final String key = iter.next();
            final Object value = json.get(key);

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
            } else {
                bundle.putString(key, value.toString());
            }
        }

        return bundle;
    }

    @NonNull
    public static Bundle objectToBundle(@NonNull Object object) throws IllegalAccessException {
        final Bundle bundle = new Bundle();


        Class<?> classObj = object.getClass();

        Field[] fields = classObj.getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);

            Object value = field.get(object);

            if (value instanceof String) {
                bundle.putString(field.getName(), (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(field.getName(), (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(field.getName(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(field.getName(), (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(field.getName(), (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(field.getName(), (Double) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(field.getName(), (Serializable) value);
            } else if (value != null) {
                bundle.putString(field.getName(), value.toString());
            }
        }


        return bundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static JSONObject bundleToJson(@NonNull final Bundle bundle) throws JSONException {
        final JSONObject json = new JSONObject();
        final Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                value = bundleToJson((Bundle) value);
            }

            json.put(key, value);
        }

        return json;
    }
}
