/*
 * Wraps Firebase Analytics, Crashlytics and Messaging behind the AnalyticsBase interface as a
 * lazily created singleton. init must run first: it sets the initialized flag, initializes the
 * Firebase app and requests a messaging token. While the flag is false, most calls that send data
 * return silently. Event, user and super-property calls turn JSONObject input into a Bundle and
 * hand the Firebase call to AppContext.run. An optional listener, fixed once set, receives the
 * token and may rewrite each event's parameters before logging. Several inherited getters and
 * clearers are empty deprecated stubs.
 */
package com.melteno.analytics.firebase;

import android.os.Bundle;

import com.melteno.analytics.base.AnalyticsBase;
import com.melteno.common.AppContext;
import com.melteno.common.Log;
import com.melteno.common.util.Util;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsFirebase extends AnalyticsBase {
    public static final String TAG = "AnalyticsFirebase";

    private AnalyticsFirebase() {
    }

    /**
     * Holder-class idiom: the instance is created when getInstance first touches
     * SingletonAnalyticsFirebase, and JVM class initialization makes that happen once even across
     * threads.
     */
    public static AnalyticsFirebase getInstance() {
        return SingletonAnalyticsFirebase.INSTANCE;
    }

    private static class SingletonAnalyticsFirebase {
        private static final AnalyticsFirebase INSTANCE = new AnalyticsFirebase();
    }

    private FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Returns null while AppContext has no context. Otherwise it creates FirebaseAnalytics on
     * first use and reuses it. Callers invoke it twice, once to null-check and once to use the
     * result.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        if (AppContext.getContext() == null) {
            return null;
        }

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
        }
        return mFirebaseAnalytics;
    }

    private FirebaseListener mListener = null;

    /**
     * Only the first non-null listener is kept and later calls are ignored. Passing null leaves
     * the slot open.
     */
    public void setListener(FirebaseListener listener) {
        if (mListener == null) {
            mListener = listener;
        }
    }

    // Analytics
    private boolean mIsInitialized = false;

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * The flag is set before initFirebase runs. If the context is still null then, Firebase is
     * never initialized here, and later init calls will not retry.
     */
    public void init() {
        if (isInitialized()) {
            return;
        }
        mIsInitialized = true;
        initFirebase();
    }

    private void initFirebase() {
        if (AppContext.getContext() == null) {
            return;
        }
        FirebaseApp.initializeApp(AppContext.getContext());

        // The token arrives asynchronously and a failed task is dropped. mListener is read at
        // completion time, so a listener set after init still receives the token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String token = task.getResult();
                    FirebaseListener listener = mListener;
                    if (listener != null) {
                        listener.onGetTokenDidComplete(token);
                    }
                });

        Log.i(String.format("%sinit success, VERSION: 1.2.0", TAG));
    }

    // event
    public void logEvent(String eventId, JSONObject params) {
        if (!isInitialized()) {
            return;
        }
        AppContext.run(() -> {
            JSONObject p = params;
            FirebaseListener listener = mListener;
            if (listener != null) {
                p = listener.onWillTrackEvent(eventId, cloneEventParameters(p));
            }

            Bundle bundle = null;
            if (p != null) {
                try {
                    bundle = Util.jsonToBundle(p);
                } catch (JSONException e) {
                    Log.e(TAG + " track fail: " + eventId);
                }
            }
            // Goes through the private overload, which wraps the Firebase call in a second
            // AppContext.run.
            logEvent(eventId, bundle);
            if (isLog()) {
                Log.i(TAG + " track finished: " + eventId + " " + bundle);
            }
        });
    }

    /**
     * Deep copy made by serializing to a string and parsing it back. Null in gives null out, and a
     * parse failure is logged and also gives null.
     */
    private JSONObject cloneEventParameters(final JSONObject eventParameters) {
        if (eventParameters == null) {
            return null;
        }

        try {
            return new JSONObject(eventParameters.toString());
        } catch (final JSONException ex) {
            Log.e(TAG, "Failed to clone event parameters", ex);
            return null;
        }
    }

    private void logEvent(final String name, final Bundle bundle) {
        AppContext.run(() -> {
            if (getFirebaseAnalytics() != null) {
                getFirebaseAnalytics().logEvent(name, bundle);
            }
        });
    }

    // properties + track events
    @Override
    public void track(String eventId, JSONObject properties) {
        logEvent(eventId, properties);
    }

    // user
    @Deprecated
    @Override
    public String getAccountId() {
        return null;
    }

    @Deprecated
    @Override
    public String getGuestId() {
        return null;
    }

    @Deprecated
    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void login(String userId) {
        if (!isInitialized()) {
            return;
        }
        AppContext.run(() -> {
            if (getFirebaseAnalytics() != null) {
                getFirebaseAnalytics().setUserId(userId);

                if (isLog()) {
                    Log.i(TAG + " login finished: " + userId);
                }
            }
        });
    }

    @Override
    public void logout() {
        if (!isInitialized()) {
            return;
        }
        AppContext.run(() -> {
            if (getFirebaseAnalytics() != null) {
                getFirebaseAnalytics().setUserId(null);

                if (isLog()) {
                    Log.i(TAG + " logout finished");
                }
            }
        });
    }

    /**
     * Not gated itself: each key is read with getString and forwarded to the private overload,
     * which does the initialization check. A key whose getString throws is logged and skipped, and
     * the other keys still go through.
     */
    @Override
    public void setUserProperty(JSONObject properties) {
        Iterator<String> iterator = properties.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                setUserProperty(key, properties.getString(key));
            } catch (JSONException e) {
                Log.e(TAG + " setUserProperty fail: " + e);
            }
        }
    }

    private void setUserProperty(String name, String value) {
        if (!isInitialized()) {
            return;
        }
        AppContext.run(() -> {
            if (getFirebaseAnalytics() != null) {
                getFirebaseAnalytics().setUserProperty(name, value);
                if (isLog()) {
                    Log.i(TAG + " setUserProperty finished: " + name + " " + value);
                }
            }
        });
    }

    @Deprecated
    @Override
    public void clearUserProperty() {

    }

    @Deprecated
    @Override
    public void unsetUserProperty(String... propertyNames) {

    }

    @Deprecated
    @Override
    public void setOnceUserProperty(JSONObject properties) {

    }

    /**
     * The Bundle is built before AppContext.run is called. If conversion fails, the error is
     * logged and null is passed to setDefaultEventParameters.
     */
    @Override
    public void setSuperProperty(JSONObject properties) {
        if (!isInitialized()) {
            return;
        }
        Bundle bundle = null;
        try {
            bundle = Util.jsonToBundle(properties);
        } catch (JSONException e) {
            Log.e(TAG + " setSuperProperty fail: " + e);
        }
        final Bundle finalBundle = bundle;
        AppContext.run(() -> {
            if (getFirebaseAnalytics() != null) {
                getFirebaseAnalytics().setDefaultEventParameters(finalBundle);
                if (isLog()) {
                    Log.i(TAG + " setSuperProperty finished: " + (finalBundle != null ? finalBundle.toString() : ""));
                }
            }
        });
    }

    public void setSuperProperty(String properties) {
        try {
            JSONObject json = new JSONObject(properties);
            setSuperProperty(json);
        } catch (JSONException e) {
            Log.e(TAG + " setSuperProperty fail: " + e);
        }
    }

    @Deprecated
    @Override
    public void unsetSuperProperty(String... propertyNames) {

    }

    @Deprecated
    @Override
    public void clearSuperProperty() {

    }

    @Deprecated
    @Override
    public JSONObject getSuperProperty() {
        return null;
    }

    @Deprecated
    @Override
    public JSONObject getUserProperty() {
        return null;
    }

    // Exception
    @Override
    public void recordException(String desc) {
        // The description is wrapped in a new Throwable, so the recorded stack trace starts at
        // this call.
        recordException(new Throwable(desc));
    }

    @Override
    public void recordException(Throwable throwable) {
        if (!isInitialized()) {
            return;
        }
        AppContext.run(() -> {
            FirebaseCrashlytics.getInstance().recordException(throwable);
            if (isLog()) {
                Log.i(TAG + " recordException finished: " + throwable);
            }
        });
    }

    @Override
    public void setCrashlyticsCustomKey(String key, String value) {
        if (!isInitialized()) {
            return;
        }
        AppContext.run(() -> {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            if (isLog()) {
                Log.i(TAG + " setCrashlyticsCustomKey finished: " + key + " " + value);
            }
        });
    }

    public void setCrashlyticsCustomKeys(Map<String, String> keys) {
        if (!isInitialized()) {
            return;
        }
        // The map is read inside the AppContext.run task, not at call time. The builder is built a
        // second time only to log its contents.
        AppContext.run(() -> {
            CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();

            for (Map.Entry<String, String> entry : keys.entrySet()) {
                builder.putString(entry.getKey(), entry.getValue());
            }
            FirebaseCrashlytics.getInstance().setCustomKeys(builder.build());
            if (isLog()) {
                Log.i(TAG + " setCrashlyticsCustomKeys finished: " + builder.build());
            }
        });
    }

    /**
     * Unlike the other Crashlytics calls, this one is not gated by init and does not use
     * AppContext.run. Empty strings are skipped.
     */
    public void crashlyticsLog(String log) {
        if (!log.isEmpty()) {
            FirebaseCrashlytics.getInstance().log(log);
        }
    }
}
