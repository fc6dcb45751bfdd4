/*
 * Declares the analytics and crash-reporting calls an implementation supplies. UnityFirebase keeps
 * one such implementation and forwards only part of these calls to it. The rest must be reached
 * through the implementation directly.
 */
package com.dralerix.melteno.template;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * The Firebase analytics and crash reporting that UnityFirebase forwards to.
 */
public interface IUnityFirebase {
    void login(String userId);
    void logout();
    void logRevenueEvent(String eventName, double revenue, String currency);
    void track(String eventName, JSONObject eventParas);
    void logEvent(String eventName, Bundle eventParas);
    /**
     * analyticsLogEvent carries its parameters as a single String, where logEvent takes a Bundle
     * and track a JSONObject.
     */
    void analyticsLogEvent(String eventName, String eventParas);
    void setUserProperty(String propertyName, String propertyValue);
    void setUserProperty(JSONObject properties);
    void setSuperProperty(JSONObject properties);
    void setSuperProperty(String properties);
    void recordException(String desc);
    void recordException(Throwable throwable);
    void setCrashlyticsCustomKey(String key, String value);
    void setCrashlyticsCustomKeys(Map<String, String> keys);
    void property(JSONObject properties);
    void setAttribution(String userId, String network, String campaign, String adgroup, String creative, String trackerName, String clickLabel);
    void logAdImpressionEvent(double revenue, String currency, String networkName, String adType, String adUnitId, String adNetworkName, String eventOnceName);
    void logAdRevenuesSplitEvent(double revenue, String currency);
    void logAdEcpmEvent(double ecpm, String currency, String networkName, String adType, String adUnitId);
    void crashlyticsLog(String log);}
