/*
 * Connects the app's ad, level and game-event callbacks to two tracking SDK singletons (ToolKit
 * and GlobalTrack), and sends the events those SDKs emit on to Firebase, Facebook and Adjust. init
 * must run first: it starts each SDK whose flag is set, records its version as a Crashlytics key
 * and registers a listener on it. The public callbacks return at once until init has run, and they
 * forward data only to SDKs that were started. Each listener receives event lists and routes every
 * event by its platform list and Adjust token; ToolKit events also pass a percentage sampling
 * check. All state is static: the init flag, one support flag per SDK, and a lazily read list of
 * event names to mirror as test logs.
 */
package com.ixnotia.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.global.model.config.GlobalTrackConfig;
import com.melteno.common.model.config.ToolKitConfig;
import com.melteno.common.model.event.Event;
import com.melteno.common.model.event.EventListener;
import com.melteno.common.model.statistics.AdLevel;
import com.melteno.common.model.statistics.AdType;
import com.melteno.common.model.statistics.StatisticsData;
import com.melteno.common.util.Util;
import com.melteno.data.taichi.datastore.model.TaichiEventItem;
import com.melteno.domain.globaltrack.GlobalTrack;
import com.melteno.domain.globaltrack.listener.TaichiEventListener;
import com.melteno.domain.sdk.ToolKit;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdType;
import com.google.gson.Gson;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ToolKitHelper {
    /**
     * Set to true before either SDK starts, so any later init call returns with no effect; nothing
     * in this class resets it to false.
     */
    private static Boolean sInitialized = false;

    public static boolean isInitialized() {
        return sInitialized;
    }

    private static Context mContext;
    /**
     * Stays null until getLogEvents first runs, then holds the parsed list (possibly empty) for
     * the rest of the process.
     */
    private static List<String> sLogEvents = null;

    private static String TAG = "ToolKit";

    /**
     * Each support flag is set only by init, right after its SDK has been started, and it gates
     * every later call into that SDK.
     */
    private static Boolean supportDataTrack4 = false;
    private static Boolean supportGlobalTrack = false;

    /**
     * Only the first call does anything; the two enable flags independently choose which SDK is
     * started and listened to.
     */
    public static void init(Application application, String name, Boolean enableDataTrack, Boolean enableGlobalTrack) {
        if (isInitialized()) {
            return;
        }

        sInitialized = true;
        mContext = application.getApplicationContext();
        if (enableDataTrack) {

            initDataTrack4(application, name);
            supportDataTrack4 = true;

            // Putting the SDK version in a Crashlytics custom key lets crash reports show which
            // ToolKit build was running.
            UnityFirebase.setCrashlyticsCustomKey("sdk_ToolKit_version", ToolKit.INSTANCE.getVersion());
            if (AppContext.getInstance().isEnableLog()) {
                Log.d(TAG, "Toolkit version:" + ToolKit.INSTANCE.getVersion());
            }
        }
        if (enableGlobalTrack) {
            initGlobalTrackHub(application, name);
            supportGlobalTrack = true;

            UnityFirebase.setCrashlyticsCustomKey("sdk_GlobalTrackHub_version", GlobalTrack.INSTANCE.getVersion());
            if (AppContext.getInstance().isEnableLog()) {
                Log.d(TAG, "GlobalTrackHub version:" + GlobalTrack.INSTANCE.getVersion());
            }
        }
    }

    /**
     * Builds the config from the given name, the AppContext log and debug flags and the UnitySta
     * activation time, starts ToolKit, and registers the event listener only after init has
     * returned.
     */
    private static void initDataTrack4(Application application, String name) {
        long appActivateTime = UnitySta.getAppActivateTime();
        ToolKitConfig config = new ToolKitConfig(name, AppContext.getInstance().isEnableLog(),
                AppContext.getInstance().isDebug(), appActivateTime);
        ToolKit.INSTANCE.init(application, config);
        setDataTrackListener();
    }

    private static void initGlobalTrackHub(Application application, String name) {
        long appActivateTime = UnitySta.getAppActivateTime();
        GlobalTrackConfig config = new GlobalTrackConfig(name, AppContext.getInstance().isDebug(), true);
        // Unlike ToolKit, GlobalTrack gets the activation time as an init argument rather than
        // inside its config.
        GlobalTrack.INSTANCE.init(application, config, appActivateTime);
        setGlobalTrackListener();
    }

    private static void setGlobalTrackListener() {
        // Each delivered item is sent to Adjust by its own token and then to Firebase and/or
        // Facebook by its platform list.
        GlobalTrack.INSTANCE.setTaichiEventListener(new TaichiEventListener() {
            @Override
            public void onSuccess(List<TaichiEventItem> taichiEvent) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d("GlobalTrack", "taichi event :" + taichiEvent.toString());
                    Log.d("GlobalTrack", "taichi event :" + taichiEvent.size());
                }

                for (int i = 0; i < taichiEvent.size(); i++) {
                    TaichiEventItem item = taichiEvent.get(i);

                    // The Adjust call runs for every item, whatever its platform list says.
                    adjustGlobalTrack(item);

                    // Firebase receives the item's value as a USD amount; Facebook gets only the
                    // event name, with no parameters.
                    final Bundle eventParams = new Bundle();
                    eventParams.putString("currency", "USD");
                    eventParams.putDouble("value", item.getValue());

                    List<String> platform = item.getPlatform();
                    // A null or empty platform list sends to Firebase only; for example
                    // ["facebook"] sends only to Facebook, and ["firebase","facebook"] sends to
                    // both.
                    if (platform == null) {
                        firebaseTrack(item.getEvent_name(), eventParams);
                    } else {
                        if (platform.contains("firebase")
                                || platform.isEmpty()) {
                            firebaseTrack(item.getEvent_name(), eventParams);
                        }
                        if (platform.contains("facebook")) {
                            facebookTrack(item.getEvent_name());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // Failures are passed to AppContext.recordException; the log line is written only
                // when logging is enabled.
                AppContext.recordException(t);
                if (AppContext.getInstance().isEnableLog()) {
                    Log.e("FirebaseEvent", "onError：" + t.toString());
                }
            }
        });
    }

    private static void setDataTrackListener() {
        // Each named event is sampled, sent to Adjust, then to Firebase and/or Facebook by its
        // platform string, and can be mirrored as a test log.
        ToolKit.INSTANCE.setEventListener(new EventListener() {
            @Override
            public void onSuccess(List<Event> eventList, StatisticsData statisticsData) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "event size:" + eventList.size());
                    Log.d(TAG, "event list:" + eventList.toString());
                    Log.d(TAG, "event statisticsData:" + statisticsData.toString());
                }

                // The statistics bundle is built once per batch, and only when test-log events are
                // configured; null here turns logTrack into a no-op.
                Bundle logEventParams = getLogEvents().isEmpty() ? null : statisticsData.toBundle();
                for (int i = 0; i < eventList.size(); i++) {
                    Event event = eventList.get(i);
                    String name = event.getName();
                    // Events with an empty or null name are skipped entirely, with no Adjust,
                    // Firebase, Facebook or log output.
                    if (!TextUtils.isEmpty(name)) {
                        String platform = event.getPlatform();
                        // nextInt(100) returns 0..99 and the event is sent when its ratio is
                        // greater, so the ratio acts as a percentage: ratio 30 sends on draws
                        // 0..29 (30%), ratio 100 or more sends every time, and ratio 0 or less
                        // never does.
                        int randomRate = new Random().nextInt(100);
                        if (event.getReportRatio() > randomRate) {

                            if (AppContext.getInstance().isEnableLog()) {
                                Log.d(TAG, "will send event:" + name
                                        + " randomRate:" + randomRate);
                            }

                            // Adjust is called before the other platforms and does not depend on
                            // the platform string.
                            adjustDataTrack(statisticsData, event);

                            // Here platform is a String, so contains is a substring test; a value
                            // such as "firebase,facebook" reaches both. Firebase gets no
                            // parameters on this path.
                            if (platform.contains("firebase")) {
                                firebaseTrack(name, null);
                            }
                            if (platform.contains("facebook")) {
                                facebookTrack(name);
                            }
                            logTrack(logEventParams, name);
                        } else {
                            if (AppContext.getInstance().isEnableLog()) {
                                Log.d(TAG, "event:" + name
                                        + " not send cause the probability");
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // Only Exception subclasses are recorded; other Throwables, such as Errors, are
                // only logged.
                if (t instanceof Exception) {
                    AppContext.recordException(t);
                }
                if (AppContext.getInstance().isEnableLog()) {
                    Log.i(TAG, "onError：" + t.toString());
                }
            }
        });
    }

    private static void logTrack(Bundle logEventParams, String name) {
        //打印指定事件log
        if (logEventParams != null && getLogEvents().contains(name)) {
            String eventName = "test_log_" + name;
            UnityFirebase.logEvent(eventName, logEventParams);
            if (AppContext.getInstance().isEnableLog()) {
                Log.d(TAG, "send events log: eventName:" + eventName
                        + " eventParams:" + logEventParams.toString());
            }
        }
    }

    private static void facebookTrack(String name) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "send events to facebook:" + name);
        }
        UnityFB.logEvent(name, null);
    }

    private static void firebaseTrack(String name, Bundle eventParams) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "send events to firebase:" + name);
        }
        UnityFirebase.logEvent(name, eventParams);
    }

    /**
     * The manifest meta-data key "com.melteno.adjust.event.<name>" overrides the event's own token
     * whenever it is non-empty. Any exception is caught and printed, so an Adjust failure does not
     * stop the Firebase and Facebook sends for the same event.
     */
    private static void adjustDataTrack(StatisticsData statisticsData, Event event) {
        try {
            String adjustToken = event.getAdjust();
            String key = "com.melteno.adjust.event." + event.getName();
            String token = Util.getMetaData(key);

            if (!TextUtils.isEmpty(token)) {
                adjustToken = token;
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "send events to adjust with the token:" + adjustToken);
                }
            }

            if (!TextUtils.isEmpty(adjustToken)) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "send events to adjust with the token:" + adjustToken);
                }

                if (event.getNeedReportState()) {
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.d(TAG, "this is a event need report state:" + adjustToken);
                    }
                    // The state dictionary is serialised to JSON so it can travel as a single
                    // string callback parameter.
                    HashMap<String, Integer> stateDict = statisticsData.getStateDict();
                    String stateDictStr = new Gson().toJson(stateDict);
                    String key_pz_stats_dict = "pz_stats_dict";
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.d(TAG, "key: " + key_pz_stats_dict + " state dict:" + stateDictStr);
                    }
                    // Add, track, remove: the parameter has to be present when this one event is
                    // tracked, and removing it keeps later Adjust events from carrying it.
                    UnityAdjust.addSessionCallbackParameter(key_pz_stats_dict, stateDictStr);
                    UnityAdjust.adjustTrackEvent(adjustToken);
                    UnityAdjust.removeSessionCallbackParameter(key_pz_stats_dict);
                } else {
                    UnityAdjust.adjustTrackEvent(adjustToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only the item's own token, with no meta-data override, and sends nothing when the token
     * is empty.
     */
    private static void adjustGlobalTrack(TaichiEventItem taichiEventItem) {
        try {
            String token = taichiEventItem.getAdjust_token();
            if (!TextUtils.isEmpty(token)) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "send taichi events to adjust with the token:" + token);
                }
                UnityAdjust.adjustTrackEvent(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 广告回收
    public static void onAdRevenue(DGAdInfo info) {
        if (!isInitialized()) {
            return;
        }

        // Revenue reaches every enabled SDK, but an ad view is recorded only for full-screen ads
        // whose type and grade both map to a ToolKit value.
        if (supportDataTrack4) {
            ToolKit.INSTANCE.getStatisticsCore().updateRevenue(info.getRevenue());
            if (info.getAdType().isFullScreenAd()) {
                AdType adType = getAdType(info.getAdType());
                AdLevel adLevel = getAdLevel(info.getAdGrade());
                if (adType != null && adLevel != null) {
                    ToolKit.INSTANCE.getStatisticsCore().recordAdViewed(adType, adLevel);
                }
            }
        }

        if (supportGlobalTrack) {
            GlobalTrack.INSTANCE.getTaichiCore().updateRevenue(info.getRevenue());
        }
    }

    // 广告点击
    public static void onAdDidClick(DGAdInfo info) {
        if (!isInitialized()) {
            return;
        }

        // A click counts only for full-screen ads while ToolKit is enabled; GlobalTrack is not
        // told about clicks.
        if (info.getAdType().isFullScreenAd() && supportDataTrack4) {
            AdType adType = getAdType(info.getAdType());
            AdLevel adLevel = getAdLevel(info.getAdGrade());
            if (adType != null && adLevel != null) {
                ToolKit.INSTANCE.getStatisticsCore().recordAdClicked(adType, adLevel);
            }
        }
    }

    // 关卡改变
    public static void onGameLevelDidChange(int level) {
        if (!isInitialized()) {
            return;
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("onGameLevelDidChange: level=%d", level));
        }
        if (supportDataTrack4) {
            // The game level is stored as ToolKit's victory count.
            ToolKit.INSTANCE.getStatisticsCore().setVictoryCount(level);
        }
    }

    // 用户等级改变
    public static void onUserLevelDidChange(int level) {
        if (!isInitialized()) {
            return;
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("onUserLevelDidChange: level=%d", level));
        }
        if (supportDataTrack4) {
            // Only ToolKit receives the player level; GlobalTrack is not updated.
            ToolKit.INSTANCE.getStatisticsCore().setPlayerLevel(level);
        }
    }

    // 游戏内事件
    public static void onEvent(String eventId){
        if (!isInitialized()) {
            return;
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("onGameEvent: eventId=%s", eventId));
        }
        if (supportDataTrack4) {
            // The event id goes to ToolKit unchanged; ToolKit may then emit events back through
            // the data-track listener.
            ToolKit.INSTANCE.getStatisticsCore().onEvent(eventId);
        }
    }

    /**
     * Maps three ad types; any other value returns null, and callers then skip the recording.
     */
    private static AdType getAdType(DGAdType dgAdType) {
        AdType adType = null;
        if (DGAdType.Banner == dgAdType) {
            adType = AdType.BANNER;
        } else if (DGAdType.Interstitial == dgAdType) {
            adType = AdType.INTERSTITIAL;
        } else if (DGAdType.RewardedVideo == dgAdType) {
            adType = AdType.REWARDED;
        }
        return adType;
    }

    private static AdLevel getAdLevel(DGAdGrade dgAdGrade) {
        AdLevel adLevel = null;
        // The Middle grade maps to MEDIUM; any other grade returns null.
        if (DGAdGrade.High == dgAdGrade) {
            adLevel = AdLevel.HIGH;
        } else if (DGAdGrade.Middle == dgAdGrade) {
            adLevel = AdLevel.MEDIUM;
        } else if (DGAdGrade.Low == dgAdGrade) {
            adLevel = AdLevel.LOW;
        }
        return adLevel;
    }

    //需要打印log的事件 以逗号分割
    private static List<String> getLogEvents() {
        // The setting is read once. It is split on commas without trimming, so "a, b" gives "a"
        // and " b", and " b" does not match an event named "b". A missing or empty setting leaves
        // an empty list, which makes the data-track listener skip building the bundle.
        if (sLogEvents == null) {
            String keyLogEvents = "test_log_event";
            String value = AppConfig.getGameFunctionSetting(Utils.getContext(), keyLogEvents, "");
            if (!TextUtils.isEmpty(value)) {
                // Arrays.asList returns a fixed-size list, so callers can only read it.
                sLogEvents = Arrays.asList(value.split(","));
            }
            if (sLogEvents == null) {
                sLogEvents = new ArrayList<>();
            }
        }
        return sLogEvents;
    }
}
