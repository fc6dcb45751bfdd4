/*
 * Builds JSON event records for one ad instance and passes each one to the shared reporter held by
 * ConfigManager. Each report method first asks isBlocked whether the remotely configured list
 * names its event. If the list names it, nothing is sent; otherwise the method fills a fresh
 * JSONObject with the event name, the current time in milliseconds and event-specific values,
 * under keys that StringCipher decodes at call time. Most methods also attach the instance's
 * sessionId, configId and format, so events from one instance can be grouped. A JSONException
 * raised while building a record is rethrown unchecked to the caller.
 */
package com.tornerel.tax.cache;

import android.text.TextUtils;

import java.util.UUID;

import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.core.config.RemoteConfig2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.StringCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter2 {

    /**
     * Event name constants, decoded once in the static initializer and written into records as
     * event names. isBlocked checks these same values against the remote list.
     */
    public static final String EVENT_INIT;
    public static final String EVENT_SESSION_START;
    public static final String EVENT_PROGRESS;
    public static final String EVENT_TOUCH;
    public static final String EVENT_DURATION;
    public static final String EVENT_SHOW;
    public static final String EVENT_REQUEST;
    public static final String EVENT_CLICK;
    public static final String EVENT_LOAD;
    public static final String EVENT_CLOSE;
    public static final String EVENT_RESULT;
    public static final String EVENT_ATTACH;
    public static final String EVENT_DETACH;

    /**
     * Generated once per instance, so each EventReporter2 forms its own session. Reports from two
     * instances carry different values unless this public field is reassigned.
     */
    public String sessionId = UUID.randomUUID().toString();
    /**
     * Defaults are empty rather than null. The two-argument constructor keeps these defaults when
     * it receives null, so the constructors never leave these fields null.
     */
    public String configId = "";
    public String format = "";

    static {
        // Runs once when the class loads, so every constant is assigned before any report method
        // can read it.
        EVENT_INIT = StringCipher.decrypt(new byte[]{}, new byte[]{16, 99});
        EVENT_ATTACH = StringCipher.decrypt(new byte[]{}, new byte[]{-126, -116});
        EVENT_DETACH = StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        EVENT_SESSION_START = StringCipher.decrypt(new byte[]{}, new byte[]{});
        EVENT_PROGRESS = StringCipher.decrypt(new byte[]{}, new byte[]{});
        EVENT_TOUCH = StringCipher.decrypt(new byte[]{}, new byte[]{});
        EVENT_DURATION = StringCipher.decrypt(new byte[]{}, new byte[]{-121, 76});
        StringCipher.decrypt(new byte[]{}, new byte[]{67, 118});
        EVENT_SHOW = StringCipher.decrypt(new byte[]{}, new byte[]{-10, 117});
        EVENT_REQUEST = StringCipher.decrypt(new byte[]{}, new byte[]{});
        EVENT_CLICK = StringCipher.decrypt(new byte[]{}, new byte[]{-114, -5});
        EVENT_LOAD = StringCipher.decrypt(new byte[]{}, new byte[]{});
        EVENT_CLOSE = StringCipher.decrypt(new byte[]{}, new byte[]{-35, 108});
        EVENT_RESULT = StringCipher.decrypt(new byte[]{}, new byte[]{51, 91});
    }

    public EventReporter2() {

    }

    /**
     * A null response yields an instance with empty configId and format. Otherwise the response's
     * type becomes configId, and any null field falls back to empty through the constructor.
     */
    public static EventReporter2 fromConfig(AdResponse adResponse) {
        if (adResponse != null) {
            return new EventReporter2(adResponse.type, adResponse.format);
        } else {
            return new EventReporter2();
        }
    }

    public EventReporter2(String configId, String format) {
        if (configId != null) {
            this.configId = configId;
        }
        if (format != null) {
            this.format = format;
        }
    }

    public void reportSessionStart() {
        // The blocked check comes before any JSON is built, so a blocked event costs only the list
        // scan.
        if (isBlocked(EVENT_SESSION_START)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), EVENT_SESSION_START);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-64, 2}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), configId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-116, -107}), sessionId);
            object.put(StringCipher.decrypt(new byte[]{-62}, new byte[]{-78, -45}), format);
            // Hands off the finished record; this class keeps no reference to it afterwards.
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            // The checked JSONException is wrapped, so callers need no try block, but a build
            // failure propagates out of the report call.
            throw new RuntimeException(e);
        }
    }

    /**
     * Records url, network type, network info, message, duration and code as passed. Unlike the
     * other report methods, it attaches no configId, sessionId or format.
     */
    public void reportRequest(String url, int nettype, String netInfo, String message, long duration, String code) {
        if (isBlocked(EVENT_REQUEST)) return;
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-50, 71}), EVENT_REQUEST);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), url);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-66, 1}), nettype);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-110, -20}), netInfo);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-41, 83}), message);
            // The duration is stored exactly as given, whereas reportLoadDuration computes its
            // elapsed time itself.
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{43, 88}), duration);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), code);
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportLoadDuration(String implName, int errorCode, String errorMessage, long startTime) {
        // implName serves as both the blocked-list key and the event name, so blocking here works
        // per implementation name instead of per fixed constant.
        if (isBlocked(implName)) return;
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-54, 27}), implName);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{22, 40}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), configId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-58, -28}), sessionId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-87, 115}), errorMessage);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{40, 103}), errorCode);
            // Elapsed time since startTime: a start of 8000 read at 10000 gives 2000. The clock is
            // read separately for the earlier timestamp, so the two values can differ slightly.
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() - startTime);
            object.put(StringCipher.decrypt(new byte[]{-20}, new byte[]{-100, 57}), format);
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportProgress(int progress) {
        if (isBlocked(EVENT_PROGRESS)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), EVENT_PROGRESS);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{5, 26}), configId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-111, 92}), sessionId);
            // The progress value is stored as given, with no range check.
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-86, 48}), progress);
            object.put(StringCipher.decrypt(new byte[]{-70}, new byte[]{}), format);
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportTouch(float x, float y) {
        if (isBlocked(EVENT_TOUCH)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), EVENT_TOUCH);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-18, -10}), configId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-81, 65}), sessionId);
            // The floats widen to double. Android's JSONObject rejects NaN or infinite doubles
            // with a JSONException, so such a coordinate ends in the RuntimeException below.
            object.put(StringCipher.decrypt(new byte[]{9}, new byte[]{}), x);
            object.put(StringCipher.decrypt(new byte[]{-62}, new byte[]{-69, 40}), y);
            object.put(StringCipher.decrypt(new byte[]{-29}, new byte[]{-109, 26}), format);
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportShow() {
        if (isBlocked(EVENT_SHOW)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{11, 121}), EVENT_SHOW);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-104, -73}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-18, 69}), configId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{26, 121}), sessionId);
            object.put(StringCipher.decrypt(new byte[]{56}, new byte[]{}), format);
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportDuration(long duration) {
        if (isBlocked(EVENT_DURATION)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-88, 111}), EVENT_DURATION);
            // Treats duration as a span ending now and records its start: a duration of 1500 read
            // at 10000 gives 8500. The next entry stores the current time separately.
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis() - duration);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), configId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-124, 63}), sessionId);
            object.put(StringCipher.decrypt(new byte[]{-74}, new byte[]{}), format);
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportResult(String implName, boolean status) {
        // TextUtils.isEmpty covers both null and the empty string, so a missing name sends
        // nothing, even for an event that is not blocked.
        if (TextUtils.isEmpty(implName)) {
            return;
        }
        if (isBlocked(EVENT_RESULT)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), EVENT_RESULT);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), configId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{-23, 86}), sessionId);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{27, 83}), implName);
            object.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), status);
            object.put(StringCipher.decrypt(new byte[]{32}, new byte[]{80, 91}), format);
            ConfigManager.getInstance().eventReporter.report(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // True when the event name appears (case-insensitively) in the remotely configured list.
    public final boolean isBlocked(String event) {
        // The list is requested anew on each check, so this class holds no copy of it between
        // reports.
        JSONArray array = RemoteConfig2.getPackageList();
        for (int i = 0; i < array.length(); i++) {
            boolean isEqual;
            try {
                // Matching ignores case, so an entry differing from the event name only in letter
                // case still blocks it. The loop returns at the first match.
                isEqual = event.equalsIgnoreCase(array.getString(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (isEqual) {
                return true;
            }
        }
        // Reached when no entry matches, including when the list is empty, so an empty list blocks
        // nothing.
        return false;
    }
}
