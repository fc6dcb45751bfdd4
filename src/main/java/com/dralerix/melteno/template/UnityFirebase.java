/*
 * Each static method checks the stored IUnityFirebase for null and only then forwards its
 * arguments unchanged. Calls made before setImpl, or after setImpl(null), are dropped rather than
 * failing. The facade offers only part of the interface's methods.
 */
package com.dralerix.melteno.template;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static facade over the IUnityFirebase that the application sets. The exception handler reports
 * before setImpl, so until then calls do nothing.
 */
public class UnityFirebase {
    /**
     * Null until setImpl; a later setImpl replaces the previous implementation.
     */
    private static IUnityFirebase _impl;

    /**
     * Passing null switches forwarding off again.
     */
    public static void setImpl(IUnityFirebase impl) {
        _impl = impl;
    }

    public static void logEvent(String eventName, Bundle eventParas) {
        if (_impl != null) {
            _impl.logEvent(eventName, eventParas);
        }
    }

    public static void logRevenueEvent(String eventName, double revenue, String currency) {
        if (_impl != null) {
            _impl.logRevenueEvent(eventName, revenue, currency);
        }
    }

    public static void setUserProperty(String propertyName, String propertyValue) {
        if (_impl != null) {
            _impl.setUserProperty(propertyName, propertyValue);
        }
    }

    public static void property(JSONObject properties) {
        if (_impl != null) {
            _impl.property(properties);
        }
    }

    public static void setAttribution(String userId, String network, String campaign, String adgroup, String creative, String trackerName, String clickLabel) {
        if (_impl != null) {
            _impl.setAttribution(userId, network, campaign, adgroup, creative, trackerName, clickLabel);
        }
    }

    /**
     * All seven values go to the implementation as given; nothing is checked or converted here.
     */
    public static void logAdImpressionEvent(double revenue, String currency, String networkName, String adType, String adUnitId, String adNetworkName, String eventOnceName) {
        if (_impl != null) {
            _impl.logAdImpressionEvent(revenue, currency, networkName, adType, adUnitId, adNetworkName, eventOnceName);
        }
    }

    public static void recordException(Throwable throwable) {
        if (_impl != null) {
            _impl.recordException(throwable);
        }
    }

    public static void setCrashlyticsCustomKey(String key, String value) {
        if (_impl != null) {
            _impl.setCrashlyticsCustomKey(key, value);
        }
    }

    /**
     * The map is handed over as is; no copy is made here.
     */
    public static void setCrashlyticsCustomKeys(Map<String, String> keys) {
        if (_impl != null) {
            _impl.setCrashlyticsCustomKeys(keys);
        }
    }

    public static void crashlyticsLog(String log) {
        if (_impl != null) {
            _impl.crashlyticsLog(log);
        }
    }
}
