// Stand-in for the ThinkingData SDK (not served on Maven Central). One instance per project (app id)
// plays both the SDK and its server: it keeps the tracked events as the SDK would send them
// ("#type", "#event_name", "#distinct_id", "#account_id", "properties" with the super properties
// merged in), applies first/updatable/overwritable events and the user operations as the server
// would, and keeps the distinct id, device id and account id in the app's preferences. Auto-track
// records ta_app_install (once), ta_app_end (last activity stopped) and ta_app_crash, each through
// the app's callback. No network: NTP calibration keeps the device clock.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_END, APP_CRASH }

    public interface AutoTrackEventListener {
        JSONObject eventCallback(AutoTrackEventType eventType, JSONObject properties);
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<TDConfig, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static boolean trackLog = false;

    /** The events as sent, in order. */
    public final List<JSONObject> events = new ArrayList<>();
    /** The user's properties after every user operation. */
    public final JSONObject userProperties = new JSONObject();
    private final JSONObject superProperties = new JSONObject();
    private final TDConfig config;
    private final SharedPreferences prefs;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        prefs = config.context.getSharedPreferences("thinkingdata_" + config.appId, 0);
        if (!prefs.contains("distinct_id")) {
            prefs.edit().putString("distinct_id", UUID.randomUUID().toString())
                    .putString("device_id", UUID.randomUUID().toString()).apply();
        }
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = INSTANCES.get(config);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config, instance);
        }
        return instance;
    }

    public static void calibrateTimeWithNtp(String... ntpServers) {
    }

    public String getDistinctId() {
        return prefs.getString("distinct_id", null);
    }

    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public void login(String accountId) {
        prefs.edit().putString("account_id", accountId).apply();
    }

    public void logout() {
        prefs.edit().remove("account_id").apply();
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties();
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, null, properties);
    }

    public synchronized void track(ThinkingAnalyticsEvent event) {
        String type = event.type();
        String id = "track_first".equals(type) ? getDeviceId() : event.eventId;
        for (JSONObject sent : events) {
            if (type.equals(sent.optString("#type")) && event.eventName.equals(sent.optString("#event_name"))
                    && id != null && id.equals(sent.optString("#event_id"))) {
                if ("track_update".equals(type)) {
                    merge(sent.optJSONObject("properties"), event.properties);
                } else if ("track_overwrite".equals(type)) {
                    put(sent, "properties", merge(new JSONObject(), event.properties));
                }
                log(type + " " + sent);
                return;
            }
        }
        record(type, event.eventName, id, event.properties);
    }

    public void enableAutoTrack(List<AutoTrackEventType> types, AutoTrackEventListener listener) {
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            autoTrack(AutoTrackEventType.APP_INSTALL, "ta_app_install", new JSONObject(), listener);
        }
        if (types.contains(AutoTrackEventType.APP_END)) {
            ((Application) config.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                private int started = 0;

                public void onActivityStarted(Activity activity) {
                    started++;
                }

                public void onActivityStopped(Activity activity) {
                    if (--started == 0) {
                        // Starts from an empty property object, whereas the real SDK's ta_app_end
                        // carries the session's #duration.
                        autoTrack(AutoTrackEventType.APP_END, "ta_app_end", new JSONObject(), listener);
                    }
                }

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        if (types.contains(AutoTrackEventType.APP_CRASH)) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                JSONObject properties = new JSONObject();
                put(properties, "#app_crashed_reason", Log.getStackTraceString(e));
                autoTrack(AutoTrackEventType.APP_CRASH, "ta_app_crash", properties, listener);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized JSONObject getSuperProperties() {
        return merge(new JSONObject(), superProperties);
    }

    public synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
    }

    public synchronized void clearSuperProperties() {
        for (Iterator<String> keys = superProperties.keys(); keys.hasNext(); ) {
            keys.next();
            keys.remove();
        }
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties);
        log("user_set " + properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                put(userProperties, key, properties.opt(key));
            }
        }
        log("user_setOnce " + properties);
    }

    /** Numbers are added to the current values (0 when absent). */
    public synchronized void user_add(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            double sum = userProperties.optDouble(key, 0) + properties.optDouble(key, 0);
            put(userProperties, key, sum);
        }
        log("user_add " + properties);
    }

    /** Array values are appended to the current lists. */
    public synchronized void user_append(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray list = userProperties.optJSONArray(key);
            if (list == null) {
                list = new JSONArray();
                put(userProperties, key, list);
            }
            JSONArray values = properties.optJSONArray(key);
            for (int i = 0; values != null && i < values.length(); i++) {
                list.put(values.opt(i));
            }
        }
        log("user_append " + properties);
    }

    public synchronized void user_unset(String... names) {
        for (String name : names) {
            userProperties.remove(name);
        }
        log("user_unset " + String.join(",", names));
    }

    public synchronized void user_delete() {
        for (Iterator<String> keys = userProperties.keys(); keys.hasNext(); ) {
            keys.next();
            keys.remove();
        }
        log("user_delete");
    }

    private void autoTrack(AutoTrackEventType type, String eventName, JSONObject properties, AutoTrackEventListener listener) {
        JSONObject extra = listener.eventCallback(type, merge(new JSONObject(), properties));
        track(eventName, merge(properties, extra));
    }

    private synchronized void record(String type, String eventName, String eventId, JSONObject properties) {
        // Events here get no #time field, whereas the real SDK stamps every event with its #time.
        JSONObject event = new JSONObject();
        put(event, "#type", type);
        put(event, "#event_name", eventName);
        put(event, "#event_id", eventId);
        put(event, "#distinct_id", getDistinctId());
        put(event, "#account_id", prefs.getString("account_id", null));
        put(event, "properties", merge(merge(new JSONObject(), superProperties), properties));
        events.add(event);
        log(type + " " + event);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(into, key, from.opt(key));
            }
        }
        return into;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    private static void log(String message) {
        if (trackLog) {
            Log.i(TAG, message);
        }
    }
}
