/*
 * Forwards a handful of ITA calls through static methods. Each method reads the one static
 * implementation field and passes its arguments on unchanged. Each setImpl call replaces that
 * field, and setImpl(null) puts every method back to doing nothing.
 */
package com.melteno.sdk;

import org.json.JSONObject;

/**
 * Static facade over the ITA that the application sets. Before setImpl, calls do nothing and
 * getters answer "" or false.
 */
public class TA {
    private static ITA _impl;

    public static void setImpl(ITA impl) {
        _impl = impl;
    }

    public static boolean isOn(String appKey) {
        return _impl != null && _impl.isOn(appKey);
    }

    /**
     * AppKey-less, so it reports the default project's id.
     */
    public static String getDistinctId() {
        return _impl != null ? _impl.getDistinctId() : "";
    }

    public static void enableAutoTrack() {
        if (_impl != null) {
            _impl.enableAutoTrack();
        }
    }

    /**
     * Only the JSONObject overloads are exposed here; ITA's String-properties forms have no static
     * counterpart.
     */
    public static void track(String appKey, String eventName, JSONObject properties) {
        if (_impl != null) {
            _impl.track(appKey, eventName, properties);
        }
    }

    public static void userAdd(String appKey, JSONObject properties) {
        if (_impl != null) {
            _impl.userAdd(appKey, properties);
        }
    }

    public static void setSuperProperties(String appKey, JSONObject properties) {
        if (_impl != null) {
            _impl.setSuperProperties(appKey, properties);
        }
    }

    /**
     * The appKey-less form, so the property is removed only from the default project.
     */
    public static void unsetSuperProperty(String property) {
        if (_impl != null) {
            _impl.unsetSuperProperty(property);
        }
    }

    public static void setAttribution(String appKey, String adjustId, String adNetwork, String campaign, String adGroup, String creative, String trackName, String clickLabel) {
        if (_impl != null) {
            _impl.setAttribution(appKey, adjustId, adNetwork, campaign, adGroup, creative, trackName, clickLabel);
        }
    }
}
