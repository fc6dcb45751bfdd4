/*
 * Declares the calls every analytics backend supplies: event tracking, identity, user and super
 * properties, and exception reporting. It also keeps two flags. This class only stores the flags
 * and never acts on them; subclasses or callers read them through isLog and isDebug.
 */
package com.melteno.analytics.base;

import org.json.JSONObject;

/**
 * Common surface of the analytics backends (Firebase, ThinkingData) with their log and debug flags.
 */
public abstract class AnalyticsBase {
    /**
     * Both flags start false; the setters only store the value.
     */
    private boolean mIsLog = false;
    private boolean mIsDebug = false;

    public void setLog(boolean log) {
        mIsLog = log;
    }

    public boolean isLog() {
        return mIsLog;
    }

    public void setDebug(boolean debug) {
        mIsDebug = debug;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public abstract void track(String eventId, JSONObject properties);

    public abstract String getAccountId();

    public abstract String getGuestId();

    public abstract String getDeviceId();

    public abstract void login(String accountId);

    public abstract void logout();

    public abstract void setUserProperty(JSONObject properties);

    public abstract void clearUserProperty();

    /**
     * unsetUserProperty and unsetSuperProperty accept zero or more names; what an empty call does
     * is up to the backend.
     */
    public abstract void unsetUserProperty(String... propertyNames);

    public abstract void setOnceUserProperty(JSONObject properties);

    public abstract void setSuperProperty(JSONObject properties);

    public abstract void unsetSuperProperty(String... propertyNames);

    public abstract void clearSuperProperty();

    public abstract JSONObject getSuperProperty();

    public abstract JSONObject getUserProperty();

    public abstract void recordException(String desc);

    public abstract void recordException(Throwable throwable);

    public abstract void setCrashlyticsCustomKey(String key, String value);
}
