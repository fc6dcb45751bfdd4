/*
 * Wraps the ThinkingData analytics SDK behind the AnalyticsBase interface. Preference keys are
 * prefixed per label, so instances with different labels keep separate state. init stores the
 * config and listener and registers activity lifecycle hooks; if tracking is on, it also builds
 * the SDK instance, sets super properties and may turn on auto-tracking. Foreground time between
 * resumes, pauses and tracking calls goes into two persisted counters: total session time, and
 * time since the last event. Both are sent to the SDK in seconds. Public tracking and user calls
 * check isOn, which combines a stored user choice, a one-time sampling by the configured rate and
 * the listener's switch, and then pass SDK work to AppContext.run.
 */
package com.melteno.analytics.thinkingdata;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDOverWritableEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.TDUpdatableEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.melteno.analytics.base.AnalyticsBase;
import com.melteno.common.ActivityLifecycleCallbacks;
import com.melteno.common.AppContext;
import com.melteno.common.Log;
import com.melteno.common.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsThinkingData extends AnalyticsBase {

    /**
     * Base names of the preference keys; the constructor prefixes them with the label, while the
     * super properties sent to the SDK always use the unprefixed SESSION_TIME_KEY and
     * LAST_EVENT_SESSION_TIME_KEY names.
     */
    private static final String TA_ACCOUNT_ID_KEY = "ta_account_id";
    private static final String SESSION_TIME_KEY = "current_session_time";
    private static final String LAST_EVENT_SESSION_TIME_KEY = "last_event_session_time";
    private static final String TA_USER_ENABLED_KEY = "TA_USER_ENABLED";
    private static final String TA_RAND_KEY = "TA_RAND";
    private static final String VERSION_CODE = "version_code";
    private static final String BUNDLE_ID = "#bundle_id";
    private static final String COUNTRY_CODE = "country_code";

    /**
     * Log prefix built from the class name and the label, so log lines from differently labelled
     * instances can be told apart.
     */
    private final String TAG;
    /**
     * Label-prefixed preference keys, filled in by the constructor; they keep session time,
     * last-event time, the user switch, the account id and the sampling marker apart per label.
     */
    private String mSession_time_key = "";
    private String mLast_event_session_time_key = "";
    private String mTa_user_enabled_key = "";
    private String mTa_account_id_key = "";
    private String mTa_rand_key = "";
    /**
     * Set true only once app id and server URL are present and the SDK instance is being created;
     * nothing resets it, so the full setup in initThinkingData completes at most once.
     */
    private boolean mIsInitialized = false;
    /**
     * Guards enableAutoTrack so the SDK auto-track callback is installed only once.
     */
    private boolean mIsAutoTracked = false;
    /**
     * Guards the lifecycle registration so repeated setup attempts, made while tracking was off,
     * do not add more callbacks.
     */
    private boolean mIsLifecycleRegistered = false;
    /**
     * Cached on/off decision; null means isOn has not yet settled it from a stored choice,
     * sampling or userEnable.
     */
    private Boolean mIsOn = null;
    /**
     * System.nanoTime of the last resume or counted interval; 0 means no activity has resumed yet,
     * and updateSessionTime then does nothing.
     */
    private long mLastTimeNanos = 0;
    /**
     * Set by the first init call with a non-null config; while it is set, later init calls are
     * ignored.
     */
    private ThinkingDataConfig mConfig = null;
    private ThinkingDataListener mListener = null;
    /**
     * SDK instance created in initThinkingData; null until then, and each SDK call checks it, so
     * calls made earlier are dropped.
     */
    private ThinkingAnalyticsSDK mInstance = null;

    /**
     * Public names of super properties this class writes, for callers that need to read them back.
     */
    public static final String SESSION_TIME = SESSION_TIME_KEY;
    public static final String DAILY_OPEN_TIMES = "daily_open_times";
    /**
     * Ad-related super properties removed during initialization, before the new super properties
     * are set.
     */
    private static final String LAST_AD_ID = "last_ad_id";
    private static final String PLAYING_AD_ID = "playing_ad_id";

    /**
     * The DEFAULT label uses the plain key names and any other label adds its text and an
     * underscore, so a label whose text is A stores session time under A_current_session_time.
     */
    public AnalyticsThinkingData(TALabel label) {
        String prefix = label == TALabel.DEFAULT ? "" : String.format("%s_", label.toString());
        mSession_time_key = String.format("%s%s", prefix, SESSION_TIME_KEY);
        mLast_event_session_time_key = String.format("%s%s", prefix, LAST_EVENT_SESSION_TIME_KEY);
        mTa_user_enabled_key = String.format("%s%s", prefix, TA_USER_ENABLED_KEY);
        mTa_account_id_key = String.format("%s%s", prefix, TA_ACCOUNT_ID_KEY);
        mTa_rand_key = String.format("%s%s", prefix, TA_RAND_KEY);

        TAG = String.format("%s-%s", "AnalyticsThinkingData", label);
    }

    /**
     * Ready only when setup has run and tracking is still on; userEnable(false) makes this false
     * without undoing the setup.
     */
    public boolean isInitialized() {
        return mIsInitialized && isOn();
    }

    /**
     * The first call with a non-null config keeps it and its listener, and any later call is
     * ignored even with different arguments; a null config leaves room for another call.
     */
    public void init(ThinkingDataConfig data, ThinkingDataListener listener) {
        if (mConfig == null) {
            mConfig = data;
            mListener = listener;
            init();
        }
    }

    /**
     * Retry entry also used by userEnable: it runs setup only if a config exists and no earlier
     * attempt completed.
     */
    private void init() {
        if (!mIsInitialized && mConfig != null) {
            initThinkingData();
        }
    }

    /**
     * Needs an application context; without one it returns before changing any state, so a later
     * init() can try again.
     */
    private void initThinkingData() {
        if (AppContext.getContext() == null) {
            return;
        }

        // The resume and pause hooks are registered before the isOn check, so timing already works
        // if tracking is switched on later. Resume stamps the start time and pause folds the
        // elapsed time into the counters.
        if (!mIsLifecycleRegistered) {
            mIsLifecycleRegistered = true;
            ((Application) AppContext.getContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    AnalyticsThinkingData.this.mLastTimeNanos = System.nanoTime();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    updateSessionTime();
                }
            });
        }

        // When off, setup stops here with mIsInitialized still false, which lets userEnable(true)
        // rerun it through init().
        if (!isOn()) {
            return;
        }

        // A missing app id or server URL aborts setup: debug builds throw to make it visible,
        // others only log, and initialization stays incomplete.
        if (TextUtils.isEmpty(mConfig.getAppId()) || TextUtils.isEmpty(mConfig.getServerUrl())) {
            if (isDebug()) {
                throw new RuntimeException("TA AppId or ServerUrl is null");
            }
            else {
                Log.e(TAG + " TA AppId or ServerUrl is null");
            }
            return;

        } else {
            // Marked before the SDK calls below, so a failure later in this block does not lead to
            // setup being attempted again.
            mIsInitialized = true;                                                                  //! set initialized status

            Log.i(TAG + " init success, VERSION: 1.2.13");

            //! config
            TDConfig config = TDConfig.getInstance(AppContext.getContext(), mConfig.getAppId(), mConfig.getServerUrl());
            // SDK mode follows isDebug, and SDK trace logging follows isLog.
            config.setMode(isDebug() ? TDConfig.ModeEnum.DEBUG : TDConfig.ModeEnum.NORMAL);
            ThinkingAnalyticsSDK.enableTrackLog(isLog());                                           //! 打印日志

            // The instance must exist before the unsetSuperProperty and setSuperProperty calls
            // below, which do nothing while it is null.
            mInstance = ThinkingAnalyticsSDK.sharedInstance(config);                                //! instance

            //! unset events
            unsetSuperProperty(LAST_AD_ID, PLAYING_AD_ID);

            //! set superProps
            JSONObject superProps = new JSONObject();
            // Times are kept in milliseconds and sent as whole seconds, e.g. 7,850 ms becomes 7.
            // If a put fails part way, the properties added so far are still set below.
            try {
                superProps.put(VERSION_CODE, AppContext.getContext().getPackageManager()
                        .getPackageInfo(AppContext.getContext().getPackageName(), 0).versionCode);
                superProps.put(SESSION_TIME_KEY, getSessionTime() / 1000);
                superProps.put(LAST_EVENT_SESSION_TIME_KEY, getLastEventSessionTime() / 1000);
                superProps.put(DAILY_OPEN_TIMES, mConfig.getAppOpenTime());
                superProps.put(COUNTRY_CODE, mConfig.getCountryCode());
                // Bundle id is added only when the config has a non-empty one.
                if (!TextUtils.isEmpty(mConfig.getBundleId())) {
                    superProps.put(BUNDLE_ID, mConfig.getBundleId());
                }

            }
            catch (Exception e) {
                Log.e(TAG + " init setSuperProps fail: " + e.getLocalizedMessage());
            }

            setSuperProperty(superProps);

            // Asks the SDK to calibrate event timestamps against an NTP time server.
            ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");

            // Auto-tracking starts here only when a country code is configured; otherwise it waits
            // for an explicit enableAutoTrack call, which userEnable(true) also makes.
            if (!mConfig.getCountryCode().isEmpty()) {
                enableAutoTrack();
            }
        }
    }

    /**
     * Accumulated foreground time in milliseconds for this label; 0 when never stored.
     */
    public long getSessionTime() {
        return UserPrefs.getLongForKey(mSession_time_key, 0);
    }

    /**
     * Persists the value and, when the SDK exists, republishes it in seconds as a super property
     * so following events carry it; before setup only the preference is written.
     */
    public void setSessionTime(long sessionTime) {
        UserPrefs.setLongForKey(mSession_time_key, sessionTime);
        if (mInstance != null) {
            JSONObject props = new JSONObject();
            try {
                props.put(SESSION_TIME_KEY, getSessionTime() / 1000);
                mInstance.setSuperProperties(props);
            } catch (JSONException e) {
                Log.e(TAG + " setSessionTime error: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Foreground milliseconds since the last tracked event; the tracking paths reset it to 0 after
     * each event.
     */
    public long getLastEventSessionTime() {
        return UserPrefs.getLongForKey(mLast_event_session_time_key, 0);
    }

    public void setLastEventSessionTime(long sessionTime) {
        UserPrefs.setLongForKey(mLast_event_session_time_key, sessionTime);
        if (mInstance != null) {
            JSONObject props = new JSONObject();
            try {
                props.put(LAST_EVENT_SESSION_TIME_KEY, getLastEventSessionTime() / 1000);
                mInstance.setSuperProperties(props);
            } catch (JSONException e) {
                Log.e(TAG + " setLastEventSessionTime error: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Adds the foreground time since the last stamp to both counters, after a resume has set a
     * stamp.
     */
    public void updateSessionTime() {
        if (mLastTimeNanos == 0) {
            return;
        }

        long now = System.nanoTime();
        long interval = (now - mLastTimeNanos);
        long value = TimeUnit.MILLISECONDS.convert(interval, TimeUnit.NANOSECONDS);
        // Intervals under one second are skipped without moving the stamp, so they add up until a
        // later call passes one second: resumed at 0 s, a track at 0.4 s adds nothing, and a pause
        // at 2.5 s adds 2,500 ms.
        if (value < 1000) {
            return;
        }

        setSessionTime(getSessionTime() + value);
        setLastEventSessionTime(getLastEventSessionTime() + value);
        // Moving the stamp to now keeps the same interval from being counted again by the next
        // call.
        mLastTimeNanos = now;
    }

    /**
     * Runs only once, and only after setup has completed while tracking is on; the SDK gets the
     * three event types and a callback that enriches them.
     */
    public void enableAutoTrack() {
        if (mIsAutoTracked || !mIsInitialized || !isOn()) {
            return;
        }

        mIsAutoTracked = true;                                                          //! set auto tracked status
        List<ThinkingAnalyticsSDK.AutoTrackEventType> types = new ArrayList<>();
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);

        if (mInstance != null) {
            // The SDK calls this for each auto-tracked event. It brings the counters up to date,
            // copies both in seconds into that event's properties, then restarts the
            // since-last-event counter, as the manual track methods do.
            mInstance.enableAutoTrack(types, (eventName, properties) -> {
                if (isLog()) {
                    Log.i(TAG + " enableAutoTrack finished");
                }
                updateSessionTime();
                try {
                    properties.put(SESSION_TIME_KEY, getSessionTime() / 1000);
                    properties.put(LAST_EVENT_SESSION_TIME_KEY, getLastEventSessionTime() / 1000);
                    setLastEventSessionTime(0);
                    return properties;
                }
                catch (JSONException e) {
                    Log.e(TAG + " enableAutoTrack fail: " + e.getLocalizedMessage());
                }
                // On a JSON failure the callback returns null to the SDK and the since-last-event
                // counter is not reset.
                return null;
            });
        }
    }

    //! User Enable
    public boolean isUserEnabled() {
        // Defaults to true when nothing is stored, so the absence of the preference counts as
        // enabled.
        return UserPrefs.getBoolForKey(mTa_user_enabled_key, true);
    }
    /**
     * Sets the cache and the preference together inside AppContext.run. Turning on also retries
     * setup and auto-tracking, while turning off only blocks later calls through isOn.
     */
    public void userEnable(boolean enable) {
        AppContext.run(() -> {
            mIsOn = enable;
            UserPrefs.setBoolForKey(mTa_user_enabled_key, mIsOn);

            if (mIsOn) {
                init();
                enableAutoTrack();
            }
        });
    }

    //! track
    @Override
    public void track(String event, JSONObject parameters) {
        // The isOn check runs before AppContext.run, so events submitted while off are dropped
        // rather than queued.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                // The counters are updated before the event is sent, so its super properties
                // include time up to now.
                updateSessionTime();

                JSONObject props = parameters;
                // The listener gets a deep copy, and its return value replaces the parameters, so
                // it can rewrite them without touching the caller's object. A null result sends
                // the event with no properties.
                if (mListener != null) {
                    props = mListener.onWillTrackEvent(event, cloneEventParameters(props));
                }
                trackEvent(event, props);                                                           //! 埋点
                // Reset after sending so the next event measures its time from this one.
                setLastEventSessionTime(0);                                                         //! clear last evt time

                if (isLog()) {
                    Log.i(TAG + " track finished: " + event + " " + props);
                }
            }
        });
    }

    //! deep copy of the event parameters handed to the listener
    private JSONObject cloneEventParameters(JSONObject parameters) {
        // Copies by serialising to text and parsing it back. A null input gives null, and a parse
        // failure is logged and also yields null, which the listener then receives.
        if (parameters == null) {
            return null;
        }
        try {
            return new JSONObject(parameters.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to clone event parameters", e);
            return null;
        }
    }

    /**
     * Runs the SDK call through AppContext.run; its only caller has already checked mInstance. A
     * null parameter object uses the SDK's track overload without properties.
     */
    private void trackEvent(String event, JSONObject parameters) {
        AppContext.run(() -> {
            if (parameters == null) {
                mInstance.track(event);
            } else {
                mInstance.track(event, parameters);
            }
        });
    }

    //! track (str props)
    public void track(String event, String parameters) {
        if (!isOn()) {
            return;
        }

        // Null text, or text of at most two characters such as "" or "{}", counts as no
        // properties. Longer text must parse as a JSON object; otherwise the error is logged and
        // the event is not tracked.
        if (parameters != null && parameters.length() > 2) {                                        //! length must > 2, otherwise track with empty props
            try {
                JSONObject props = new JSONObject(parameters);
                track(event, props);

            } catch (JSONException e) {
                Log.e(TAG + " track stringToJson fail: " + e.getLocalizedMessage());
            }

        } else {
            JSONObject props = new JSONObject();
            track(event, props);
        }
    }


    //! track first event
    public void trackFirstEvent(String event, JSONObject parameters) {
        // Same flow as track, but the event is wrapped in the SDK's first-event type and the
        // listener is not consulted.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                updateSessionTime();                                                                //! call before sdk apis

                TDFirstEvent firstEvent = new TDFirstEvent(event, parameters);
                mInstance.track(firstEvent);                                                        //! 埋点
                setLastEventSessionTime(0);                                                         //! clear last evt time

                if (isLog()) {
                    Log.i(TAG + " trackFirstEvent finished: " + event + " " + parameters);
                }
            }
        });
    }
    /**
     * Same string handling as the track overload: two characters or fewer give an empty object,
     * and unparsable text drops the event.
     */
    public void trackFirstEvent(String event, String parameters) {
        if (!isOn()) {
            return;
        }

        if (parameters != null && parameters.length() > 2) {                                        //! length must > 2, otherwise track with empty props
            try {
                JSONObject props = new JSONObject(parameters);
                trackFirstEvent(event, props);

            } catch (JSONException e) {
                Log.e(TAG + " trackFirstEvent stringToJson fail: " + e.getLocalizedMessage());
            }

        } else {
            JSONObject props = new JSONObject();
            trackFirstEvent(event, props);
        }
    }

    //! track updatable event
    public void trackUpdatableEvent(String event, JSONObject parameters, String eventID) {
        // Same flow as trackFirstEvent, but builds an updatable event keyed by eventID; the
        // listener is not consulted here either.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                updateSessionTime();                                                                //! call before sdk apis

                TDUpdatableEvent updatableEvent = new TDUpdatableEvent(event, parameters, eventID);
                mInstance.track(updatableEvent);                                                    //! 埋点
                setLastEventSessionTime(0);                                                         //! clear last evt time

                if (isLog()) {
                    Log.i(TAG + " trackUpdatableEvent finished: " + event + " " + parameters);
                }
            }
        });
    }
    /**
     * String variant with the same two-character rule; eventID is passed through unchanged.
     */
    public void trackUpdatableEvent(String event, String parameters, String eventID) {
        if (!isOn()) {
            return;
        }

        if (parameters != null && parameters.length() > 2) {                                        //! length must > 2, otherwise track with empty props
            try {
                JSONObject props = new JSONObject(parameters);
                trackUpdatableEvent(event, props, eventID);

            } catch (JSONException e) {
                Log.e(TAG + " trackUpdatableEvent stringToJson fail: " + e.getLocalizedMessage());
            }

        } else {
            JSONObject props = new JSONObject();
            trackUpdatableEvent(event, props, eventID);
        }
    }

    //! track overwritable event
    public void trackOverWritableEvent(String event, JSONObject parameters, String eventID) {
        // Same flow again, with an overwritable event keyed by eventID.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                updateSessionTime();                                                                //! call before sdk apis

                TDOverWritableEvent overWritableEvent = new TDOverWritableEvent(event, parameters, eventID);
                mInstance.track(overWritableEvent);                                                 //! 埋点
                setLastEventSessionTime(0);                                                         //! clear last evt time

                if (isLog()) {
                    Log.i(TAG + " trackOverWritableEvent finished: " + event + " " + parameters);
                }
            }
        });
    }
    /**
     * String variant with the same two-character rule and the same drop on parse failure.
     */
    public void trackOverWritableEvent(String event, String parameters, String eventID) {
        if (!isOn()) {
            return;
        }

        if (parameters != null && parameters.length() > 2) {                                        //! length must > 2, otherwise track with empty props
            try {
                JSONObject props = new JSONObject(parameters);
                trackOverWritableEvent(event, props, eventID);

            } catch (JSONException e) {
                Log.e(TAG + " trackOverWritableEvent stringToJson fail: " + e.getLocalizedMessage());
            }

        } else {
            JSONObject props = new JSONObject();
            trackOverWritableEvent(event, props, eventID);
        }
    }

    //! get preset props
    public TDPresetProperties getPresetProperty() {
        // Returns null before the SDK instance exists.
        if (mInstance == null) {
            return null;
        }

        return mInstance.getPresetProperties();
    }

    //! UserProperty
    @Override
    public void setUserProperty(JSONObject properties) {
        // Sends the properties to the SDK's user_set; as with every user call here, it is dropped
        // when tracking is off or before setup.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                mInstance.user_set(properties);
                if (isLog()) {
                    Log.i(TAG + " setUserProperty finished: " + properties);
                }
            }
        });
    }
    /**
     * Unlike the track overloads there is no length shortcut: the text must parse as a JSON
     * object, or only an error is logged.
     */
    public void setUserProperty(String properties) {
        if (!isOn()) {
            return;
        }

        try {
            JSONObject props = new JSONObject(properties);
            setUserProperty(props);
        }
        catch (JSONException e) {
            Log.e(TAG + " setUserProperty stringToJson fail: " + e.getLocalizedMessage());
        }
    }

    //! user add
    public void userAdd(JSONObject properties) {
        // Sends the object to the SDK's user_add under the same isOn and instance checks.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                mInstance.user_add(properties);
                if (isLog()) {
                    Log.i(TAG + " userAdd finished: " + properties);
                }
            }
        });
    }
    /**
     * The text must parse as a JSON object, or only an error is logged.
     */
    public void userAdd(String properties) {
        if (!isOn()) {
            return;
        }

        try {
            JSONObject props = new JSONObject(properties);
            userAdd(props);
        }
        catch (JSONException e) {
            Log.e(TAG + " userAdd stringToJson fail: " + e.getLocalizedMessage());
        }
    }

    //! user unset
    @Override
    public void unsetUserProperty(String... properties) {
        // The whole names array goes to the SDK in one user_unset call.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                mInstance.user_unset(properties);
                if (isLog()) {
                    Log.i(TAG + " unsetUserProperty finished: " + Arrays.toString(properties));
                }
            }
        });
    }
    /**
     * Expects a JSON array of property names, e.g. ["level","coins"] unsets both in one call. An
     * empty array sends nothing, and text that is not an array is only logged.
     */
    public void unsetUserProperty(String properties) {
        if (!isOn()) {
            return;
        }

        try {
            JSONArray props = new JSONArray(properties);
            List<String> attributeList = new ArrayList<String>();
            for (int i = 0; i < props.length(); ++i) {
                attributeList.add(props.getString(i));
            }
            if (!attributeList.isEmpty()) {
                unsetUserProperty(attributeList.toArray(new String[0]));
            }
        }
        catch (JSONException e) {
            Log.e(TAG + " unsetUserProperty stringToJson fail: " + e.getLocalizedMessage());
        }
    }

    //! user append
    public void userAppend(JSONObject properties) {
        // Sends the object to the SDK's user_append under the same checks.
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                mInstance.user_append(properties);
                if (isLog()) {
                    Log.i(TAG + " userAppend finished: " + properties);
                }
            }
        });
    }
    public void userAppend(String properties) {
        if (!isOn()) {
            return;
        }

        try {
            JSONObject props = new JSONObject(properties);
            userAppend(props);
        }
        catch (JSONException e) {
            Log.e(TAG + " userAppend stringToJson fail: " + e.getLocalizedMessage());
        }
    }

    //! userProperty once
    @Override
    public void setOnceUserProperty(JSONObject properties) {
        // Sends the object to the SDK's user_setOnce under the same checks.
        if (!isOn()) {
            return;
        }


        AppContext.run(()->{
            if (mInstance != null) {
                mInstance.user_setOnce(properties);
                if (isLog()) {
                    Log.i(TAG + " setOnceUserProperty finished: " + properties);
                }
            }
        });
    }
    public void setOnceUserProperty(String properties) {
        if (!isOn()) {
            return;
        }

        try {
            JSONObject props = new JSONObject(properties);
            setOnceUserProperty(props);
        }
        catch (JSONException e) {
            Log.e(TAG + " setOnceUserProperty stringToJson fail: " + e.getLocalizedMessage());
        }
    }

    /**
     * These overrides do nothing, and getUserProperty always returns null.
     */
    @Override @Deprecated public void clearUserProperty() {}
    @Override @Deprecated public JSONObject getUserProperty() {
        return null;
    }

    //! super property
    @Override
    public JSONObject getSuperProperty() {
        // Returns null before setup; afterwards it returns whatever the SDK reports.
        if (mInstance == null) {
            return null;
        }

        return mInstance.getSuperProperties();
    }
    /**
     * Unlike the user calls there is no isOn check, which lets initThinkingData set super
     * properties; it still does nothing before the SDK instance exists.
     */
    @Override
    public void setSuperProperty(JSONObject properties) {
        AppContext.run(()-> {
            if (mInstance != null) {
                mInstance.setSuperProperties(properties);
                if (isLog()) {
                    Log.i(TAG + " setSuperProperty finished: " + properties);
                }
            }
        });
    }
    /**
     * A parse failure is logged and nothing is set.
     */
    public void setSuperProperty(String properties) {
        try {
            JSONObject props = new JSONObject(properties);
            setSuperProperty(props);
        }
        catch (JSONException e) {
            Log.e(TAG + " setSuperProperty stringToJson fail: " + e.getLocalizedMessage());
        }
    }

    //! unset super
    @Override
    public void unsetSuperProperty(String... properties) {
        // Each name is removed with its own SDK call.
        AppContext.run(()-> {
            if (mInstance != null) {
                for (String key : properties) {
                    mInstance.unsetSuperProperty(key);

                    if (isLog()) {
                        Log.i(TAG + " unsetSuperProperty finished: " + key);
                    }
                }
            }
        });
    }

    //! clear super
    @Override
    public void clearSuperProperty() {
        // Also drops the session-time super properties set by init, until the next setSessionTime
        // or setLastEventSessionTime call puts them back.
        AppContext.run(()-> {
            if (mInstance != null) {
                mInstance.clearSuperProperties();
                if (isLog()) {
                    Log.i(TAG + " clearSuperProperty finished");
                }
            }
        });
    }

    /**
     * No-op overrides; nothing is recorded.
     */
    @Override
    @Deprecated
    public void recordException(String message) {}
    @Override
    @Deprecated
    public void recordException(Throwable throwable) {}
    @Override
    @Deprecated
    public void setCrashlyticsCustomKey(String key, String value) {}

    //! device id
    @Override
    public String getDeviceId() {
        // A missing instance or a null SDK value both map to an empty string, so callers get ""
        // instead of null.
        if (mInstance == null) {
            return "";
        }
        if (mInstance.getDeviceId() == null) {
            return "";
        }
        return mInstance.getDeviceId();
    }

    //! get ta_account_id
    @Override
    public String getAccountId() {
        // Read from preferences rather than the SDK, so the last logged-in id can be read before
        // setup, and it reads as empty after logout.
        return UserPrefs.getStringForKey(mTa_account_id_key, "");
    }

    //! get account distinctId
    @Override
    public String getGuestId() {
        // Same empty-string mapping as getDeviceId, applied to the SDK's distinct id.
        if (mInstance == null) {
            return "";
        }
        if (mInstance.getDistinctId() == null) {
            return "";
        }
        return mInstance.getDistinctId();
    }

    //! login
    @Override
    public void login(String accountId) {
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                // An empty id is ignored; otherwise the id is stored only after the SDK login and
                // the listener notification.
                if (!accountId.isEmpty()) {
                    mInstance.login(accountId);

                    if (isLog()) {
                        Log.i(TAG + " login finished: " + accountId);
                    }
                    if (mListener != null) {
                        mListener.onLoggedIn(accountId);
                    }

                    UserPrefs.setStringForKey(mTa_account_id_key, accountId);
                }
            }
        });
    }

    //! logout
    @Override
    public void logout() {
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                // The stored account id is set to an empty string after the SDK logout and the
                // listener callback.
                mInstance.logout();

                if (isLog()) {
                    Log.i(TAG + " logout finished");
                }
                if (mListener != null) {
                    mListener.onLoggedOut();
                }

                UserPrefs.setStringForKey(mTa_account_id_key, "");
            }
        });
    }

    //! user delete
    public void userDelete() {
        if (!isOn()) {
            return;
        }

        AppContext.run(() -> {
            if (mInstance != null) {
                // Sends the SDK's user_delete under the same isOn and instance checks.
                mInstance.user_delete();

                if (isLog()) {
                    Log.i(TAG + " userDelete finished");
                }
            }
        });
    }

    /**
     * Synchronized so concurrent callers see one decision. The checks run in order: the cached
     * value, then a stored user choice, then a one-time sampling, then the listener's switch.
     */
    public synchronized boolean isOn() {
        if (mIsOn != null) {
            return mIsOn.booleanValue();

        } else {
            //! user defined before?
            if (UserPrefs.contains(mTa_user_enabled_key)) {
                mIsOn = isUserEnabled();
                return mIsOn;
            }

            //! first run: sample users by the configured rate
            if (mConfig != null && !UserPrefs.contains(mTa_rand_key)) {
                UserPrefs.setBoolForKey(mTa_rand_key, true);

                if (mConfig != null && mConfig.getRate() != 100.0f) {
                    if (new Random().nextInt(100) >= mConfig.getRate()) {
                        mIsOn = false;
                        UserPrefs.setBoolForKey(mTa_user_enabled_key, mIsOn);
                        return mIsOn;
                    }
                }
            }

            // Neither the listener's answer nor the final true is cached, so until mIsOn is set,
            // every call repeats these checks.
            if (mListener != null && !mListener.isOn()) {
                return false;
            }
            return true;
        }
    }
}
