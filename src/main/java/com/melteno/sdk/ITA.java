/*
 * Declares the analytics calls behind the TA facade: session timing, identities and login, super
 * properties, user-property updates, plain, first-time, updatable and overwritable events, and
 * attribution and ad reporting. Many calls come as pairs or triples that differ by a leading
 * appKey and by whether properties arrive as a String or a JSONObject.
 */
package com.melteno.sdk;

import org.json.JSONObject;

/**
 * The ThinkingData analytics that TA forwards to. Methods with an appKey address one project
 * (a TALabel's key); the others address the default one.
 */
public interface ITA {
    /**
     * The only attribution call that takes a JSONObject body, and it has no appKey-less form.
     */
    void setReYunAttribution(String appKey, JSONObject body);
    boolean isInitialized();
    boolean isInitialized(String appKey);
    long getSessionTime();
    void setSessionTime(long ms);
    long getLastEventSessionTime();
    void setLastEventSessionTime(long ms);
    void updateSessionTime();
    String getDeviceId();
    String getDeviceId(String appKey);
    String getDistinctId();
    String getDistinctId(String appKey);
    String getAccountId();
    String getAccountId(String appKey);
    void clearSuperProperties();
    void clearSuperProperties(String appKey);
    void unsetSuperProperty(String property);
    void unsetSuperProperty(String appKey, String property);
    void enableAutoTrack();
    void enableAutoTrack(String appKey);
    boolean isUserEnabled();
    boolean isUserEnabled(String appKey);
    void userEnable(boolean enable);
    void userEnable(String appKey, boolean enable);
    void logout();
    void logout(String appKey);
    void userDelete();
    void userDelete(String appKey);
    void login(String accountId);
    void login(String appKey, String accountId);
    void track(String eventName, String properties);
    void track(String appKey, String eventName, String properties);
    void track(String appKey, String eventName, JSONObject properties);
    void trackFirstEvent(String eventName, String properties);
    void trackFirstEvent(String appKey, String eventName, String properties);
    void trackFirstEvent(String appKey, String eventName, JSONObject properties);
    void trackUpdatableEvent(String eventName, String eventID, String properties);
    void trackUpdatableEvent(String appKey, String eventName, String eventID, String properties);
    /**
     * Unlike the two String forms, this overload takes eventID after the properties, so arguments
     * must be reordered when switching forms.
     */
    void trackUpdatableEvent(String appKey, String eventName, JSONObject properties, String eventID);
    void trackOverWritableEvent(String eventName, String eventID, String properties);
    void trackOverWritableEvent(String appKey, String eventName, String eventID, String properties);
    /**
     * As with updatable events, the JSONObject form moves eventID behind the properties.
     */
    void trackOverWritableEvent(String appKey, String eventName, JSONObject properties, String eventID);
    void setSuperProperties(String properties);
    void setSuperProperties(String appKey, String properties);
    void setSuperProperties(String appKey, JSONObject properties);
    JSONObject getSuperProperty(String appKey);
    /**
     * Java picks the fixed-arity unsetSuperProperty(String, String) for a call with one property,
     * so this varargs form runs only for zero or several.
     */
    void unsetSuperProperty(String appKey, String... property);
    /**
     * Named clearSuperProperty, not clearSuperProperties like the pair above, though both take
     * only an appKey.
     */
    void clearSuperProperty(String appKey);
    void userSet(String propertyName);
    void userSet(String appKey, String propertyName);
    void userSet(String appKey, JSONObject propertyName);
    void userSetOnce(String propertyName);
    void userSetOnce(String appKey, String propertyName);
    void userSetOnce(String appKey, JSONObject propertyName);
    void userAdd(String propertyName);
    void userAdd(String appKey, String propertyName);
    void userAdd(String appKey, JSONObject propertyName);
    void userAppend(String propertyName);
    void userAppend(String appKey, String propertyName);
    void userAppend(String appKey, JSONObject propertyName);
    void userUnset(String propertyName);
    void userUnset(String appKey, String propertyName);
    /**
     * Same overload split as unsetSuperProperty: one name after the appKey binds to the
     * two-argument form above.
     */
    void userUnset(String appKey, String... propertyName);
    void property(String appKey, JSONObject propertyName);
    void setAttribution(String appKey, String adjustId, String adNetwork, String campaign, String adGroup, String creative, String trackName, String clickLabel);
    void trackAdImpression(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition);
    /**
     * The only ad method with a revenue. It is a boxed Double placed between adUnitId and
     * adPosition, so its arguments do not line up with the other three ad calls.
     */
    void trackAdRevenue(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, Double revenue, String adPosition);
    void trackAdDidClick(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition);
    void trackAdDidClose(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition);
    /**
     * TA answers false instead of calling this when no implementation is set.
     */
    boolean isOn(String appKey);}
