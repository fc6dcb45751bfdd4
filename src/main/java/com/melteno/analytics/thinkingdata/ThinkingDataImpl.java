/*
 * Maps the ITA analytics interface onto per-label ThinkingData instances. Each method looks up an
 * instance with ThinkingData.sharedInstance and forwards the call to it. Overloads without an
 * appKey use TALabel.DEFAULT, and the others resolve the key through TALabel.fromString. Most
 * methods only pass their arguments through. A few add logic: the JSONObject userSet stamps a
 * session time for the first-party label, setAttribution skips repeats of the same ad network
 * remembered in UserPrefs, and the ad methods build event properties with toAdJson. The class
 * itself holds no state besides the log tag, so all state lives in ThinkingData and UserPrefs.
 */
package com.melteno.analytics.thinkingdata;

import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.UserPrefs;
import com.melteno.sdk.ITA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless adapter: every method fetches its instance again on each call instead of caching it,
 * so the label chosen by appKey decides which instance receives the call.
 */
public class ThinkingDataImpl implements ITA {
    private final static String TAG = "ThinkingDataImpl";

    @Override
    @Deprecated
    public void setReYunAttribution(String appKey, JSONObject body) {

    }

    @Override
    public boolean isInitialized() {
        // The no-argument form always queries the DEFAULT label, whereas the appKey overload below
        // checks whichever instance TALabel.fromString picks for that key.
        return ThinkingData.sharedInstance(TALabel.DEFAULT).isInitialized();
    }

    @Override
    public boolean isInitialized(String appKey) {
        return ThinkingData.sharedInstance(TALabel.fromString(appKey)).isInitialized();
    }

    @Override
    public long getSessionTime() {
        return ThinkingData.sharedInstance(TALabel.DEFAULT).getSessionTime();
    }

    @Override
    public void setSessionTime(long ms) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).setSessionTime(ms);
    }

    @Override
    public long getLastEventSessionTime() {
        return ThinkingData.sharedInstance(TALabel.DEFAULT).getLastEventSessionTime();
    }

    @Override
    public void setLastEventSessionTime(long ms) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).setLastEventSessionTime(ms);
    }

    @Override
    public void updateSessionTime() {
        ThinkingData.sharedInstance(TALabel.DEFAULT).updateSessionTime();
    }

    @Override
    public String getDeviceId() {
        return ThinkingData.sharedInstance(TALabel.DEFAULT).getDeviceId();
    }

    @Override
    public String getDeviceId(String appKey) {
        return ThinkingData.sharedInstance(TALabel.fromString(appKey)).getDeviceId();
    }

    @Override
    public String getDistinctId() {
        // The distinct id reported to ITA callers is the instance's guest id; getDistinctId and
        // getGuestId are the same value under two names.
        return ThinkingData.sharedInstance(TALabel.DEFAULT).getGuestId();
    }

    @Override
    public String getDistinctId(String appKey) {
        return ThinkingData.sharedInstance(TALabel.fromString(appKey)).getGuestId();
    }

    @Override
    public String getAccountId(){
        return ThinkingData.sharedInstance(TALabel.DEFAULT).getAccountId();
    }

    @Override
    public String getAccountId(String appKey) {
        return ThinkingData.sharedInstance(TALabel.fromString(appKey)).getAccountId();
    }

    @Override
    public void clearSuperProperties() {
        // Same as clearSuperProperty(String) further down when appKey names the default label;
        // both end in clearSuperProperty on the resolved instance.
        ThinkingData.sharedInstance(TALabel.DEFAULT).clearSuperProperty();
    }

    @Override
    public void clearSuperProperties(String appKey) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).clearSuperProperty();
    }

    @Override
    public void unsetSuperProperty(String property) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).unsetSuperProperty(property);
    }

    @Override
    public void unsetSuperProperty(String appKey, String property) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).unsetSuperProperty(property);
    }

    @Override
    public void enableAutoTrack() {
        ThinkingData.sharedInstance(TALabel.DEFAULT).enableAutoTrack();
    }

    @Override
    public void enableAutoTrack(String appKey) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).enableAutoTrack();
    }

    @Override
    public boolean isUserEnabled() {
        return ThinkingData.sharedInstance(TALabel.DEFAULT).isUserEnabled();
    }

    @Override
    public boolean isUserEnabled(String appKey) {
        return ThinkingData.sharedInstance(TALabel.fromString(appKey)).isUserEnabled();
    }

    @Override
    public void userEnable(boolean enable) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).userEnable(enable);
    }

    @Override
    public void userEnable(String appKey,boolean enable) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).userEnable(enable);
    }

    @Override
    public void logout() {
        ThinkingData.sharedInstance(TALabel.DEFAULT).logout();
    }
    @Override
    public void logout(String appKey) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).logout();
    }

    @Override
    public void userDelete() {
        ThinkingData.sharedInstance(TALabel.DEFAULT).userDelete();
    }

    @Override
    public void userDelete(String appKey) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).userDelete();
    }

    @Override
    public void login(String accountId) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).login(accountId);
    }

    @Override
    public void login(String appKey, String accountId) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).login(accountId);
    }

    @Override
    public void track(String eventName, String properties) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).track(eventName, properties);
    }

    @Override
    public void track(String appKey, String eventName, String properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).track(eventName, properties);
    }

    @Override
    public void track(String appKey, String eventName, JSONObject properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).track(eventName, properties);
    }

    @Override
    public void trackFirstEvent(String eventName, String properties) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).trackFirstEvent(eventName, properties);
    }

    @Override
    public void trackFirstEvent(String appKey, String eventName, String properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).trackFirstEvent(eventName, properties);
    }

    @Override
    public void trackFirstEvent(String appKey, String eventName, JSONObject properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).trackFirstEvent(eventName, properties);
    }

    @Override
    public void trackUpdatableEvent(String eventName, String eventID, String properties) {
        // ITA passes eventID before properties, but ThinkingData takes properties before eventID,
        // so the two arguments are swapped here on purpose. Keep this order when editing the
        // string overloads.
        ThinkingData.sharedInstance(TALabel.DEFAULT).trackUpdatableEvent(eventName, properties, eventID);
    }

    @Override
    public void trackUpdatableEvent(String appKey, String eventName, String eventID, String properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).trackUpdatableEvent(eventName, properties, eventID);
    }

    /**
     * This JSONObject overload already receives properties before eventID, so no swap is needed;
     * only the String overloads reorder.
     */
    @Override
    public void trackUpdatableEvent(String appKey, String eventName, JSONObject properties, String eventID) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).trackUpdatableEvent(eventName, properties, eventID);
    }

    @Override
    public void trackOverWritableEvent(String eventName, String eventID, String properties) {
        // Same argument swap as trackUpdatableEvent: eventID and properties change places on the
        // way to ThinkingData.
        ThinkingData.sharedInstance(TALabel.DEFAULT).trackOverWritableEvent(eventName, properties, eventID);
    }

    @Override
    public void trackOverWritableEvent(String appKey, String eventName, String eventID, String properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).trackOverWritableEvent(eventName, properties, eventID);
    }

    @Override
    public void trackOverWritableEvent(String appKey, String eventName, JSONObject properties, String eventID) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).trackOverWritableEvent(eventName, properties, eventID);
    }

    @Override
    public void setSuperProperties(String properties) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).setSuperProperty(properties);
    }

    @Override
    public void setSuperProperties(String appKey, String properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setSuperProperty(properties);
    }

    @Override
    public void setSuperProperties(String appKey, JSONObject properties) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setSuperProperty(properties);
    }

    @Override
    public JSONObject getSuperProperty(String appKey) {
        return ThinkingData.sharedInstance(TALabel.fromString(appKey)).getSuperProperty();
    }

    /**
     * Varargs form: every listed key is removed in one call, for example unsetSuperProperty(key,
     * "a", "b") drops both a and b.
     */
    @Override
    public void unsetSuperProperty(String appKey, String... property) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).unsetSuperProperty(property);
    }

    @Override
    public void clearSuperProperty(String appKey) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).clearSuperProperty();
    }

    @Override
    public void userSet(String propertyName) {
        // The default-label form passes the raw string straight through without parsing, so it
        // never gets the first-party session-time stamp added below.
        ThinkingData.sharedInstance(TALabel.DEFAULT).setUserProperty(propertyName);
    }

    @Override
    public void userSet(String appKey, String propertyName) {
        // Parses the string and routes it through the JSONObject overload, so the first-party
        // session stamp applies to string input too. Malformed JSON is logged and the update is
        // dropped entirely.
        try {
            userSet(appKey, new JSONObject(propertyName));
        } catch (JSONException e) {
            Log.e(TAG, "userSet stringToJson fail: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void userSet(String appKey, JSONObject propertyName) {
        // appKey must be non-null, since equals is called on it. The match is an exact,
        // case-sensitive comparison with the FIRST_PARTY label's string form; any other key skips
        // straight to the plain forward at the end.
        if(appKey.equals(TALabel.FIRST_PARTY.toString())){
            try {
                // Copies the caller's object through its JSON text so that adding
                // current_session_time does not modify the JSONObject the caller still holds.
                JSONObject new_propertyName = new JSONObject(propertyName.toString());
                // The session time is updated before it is read on the next line, and the value is
                // divided by 1000 with long division. For example, 125999 becomes 125, so the
                // stamped value is whole seconds truncated.
                ThinkingData.sharedInstance(TALabel.FIRST_PARTY).updateSessionTime();
                new_propertyName.put("current_session_time", ThinkingData.sharedInstance(TALabel.FIRST_PARTY).getSessionTime() / 1000);
                ThinkingData.sharedInstance(TALabel.fromString(appKey)).setUserProperty(new_propertyName);
                // Returning here keeps the unstamped forward below from sending the properties a
                // second time. If any put throws, control falls through and the original object is
                // sent without current_session_time.
                return;
            } catch (JSONException e) {
                Log.e(TAG, "userSet fail: " + e.getLocalizedMessage());
            }
        }
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setUserProperty(propertyName);
    }

    @Override
    public void userSetOnce(String propertyName) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).setOnceUserProperty(propertyName);
    }

    @Override
    public void userSetOnce(String appKey, String propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setOnceUserProperty(propertyName);
    }

    @Override
    public void userSetOnce(String appKey, JSONObject propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setOnceUserProperty(propertyName);
    }

    @Override
    public void userAdd(String propertyName) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).userAdd(propertyName);
    }

    @Override
    public void userAdd(String appKey, String propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).userAdd(propertyName);

    }

    @Override
    public void userAdd(String appKey, JSONObject propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).userAdd(propertyName);
    }

    @Override
    public void userAppend(String propertyName) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).userAppend(propertyName);
    }

    @Override
    public void userAppend(String appKey, String propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).userAppend(propertyName);
    }

    @Override
    public void userAppend(String appKey, JSONObject propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).userAppend(propertyName);
    }

    @Override
    public void userUnset(String propertyName) {
        ThinkingData.sharedInstance(TALabel.DEFAULT).unsetUserProperty(propertyName);

    }

    @Override
    public void userUnset(String appKey, String propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).unsetUserProperty(propertyName);

    }

    @Override
    public void userUnset(String appKey, String... propertyName) {
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).unsetUserProperty(propertyName);
    }

    @Override
    public void property(String appKey, JSONObject propertyName) {
        // Writes the same object twice: once as user properties on the profile and once as super
        // properties, so the keys also travel with events tracked afterwards.
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setUserProperty(propertyName);
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setSuperProperty(propertyName);
    }

    @Override
    public void setAttribution(String appKey, String adjustId,String adNetwork, String campaign, String adGroup, String creative, String trackName, String clickLabel) {
        // The preference key combines a fixed prefix with the lower-cased appKey; for example,
        // appKey "Default" gives "attr_network_default". Keys that differ only in case therefore
        // share one stored network, and a null appKey throws here.
        String attrNetworkPrefKey = String.format("%s_%s", "attr_network", appKey.toLowerCase());
        //dont send for same info
        String oldAdNetwork = UserPrefs.getStringForKey(attrNetworkPrefKey,"");
        // Deduplication looks only at the ad network. A call with the same network but a changed
        // campaign or creative returns early and sends nothing. When either the stored value or
        // the new network is empty, the data is sent.
        if(!TextUtils.isEmpty(oldAdNetwork) && oldAdNetwork.equals(adNetwork))
        {
            return;
        }
        // An empty network is never stored, so the previous value survives. For example, stored
        // "x" with new "" sends the attribution but leaves "x" saved, and a later "x" is still
        // skipped.
        if(!TextUtils.isEmpty(adNetwork)){
            UserPrefs.setStringForKey(attrNetworkPrefKey,adNetwork);
        }

        // Only non-empty fields become keys. If every argument is empty, an empty object is still
        // passed to both setters below.
        JSONObject thinkJson = new JSONObject();
        try {
            if(!TextUtils.isEmpty(adjustId))
                thinkJson.put("adjust_id", adjustId);
            if(!TextUtils.isEmpty(adNetwork))
                thinkJson.put("ad_network", adNetwork);
            if(!TextUtils.isEmpty(campaign))
                thinkJson.put("campaign", campaign);
            if(!TextUtils.isEmpty(adGroup))
                thinkJson.put("ad_group", adGroup);
            if(!TextUtils.isEmpty(creative))
                thinkJson.put("creative", creative);
            if(!TextUtils.isEmpty(trackName))
                thinkJson.put("track_name", trackName);
            if(!TextUtils.isEmpty(clickLabel))
                thinkJson.put("click_label", clickLabel);

            // Attribution is written both as user properties and as super properties, so later
            // events from this instance carry the same fields.
            ThinkingData.sharedInstance(TALabel.fromString(appKey)).setUserProperty(thinkJson);
            ThinkingData.sharedInstance(TALabel.fromString(appKey)).setSuperProperty(thinkJson);
        } catch (JSONException e) {
            android.util.Log.e(TAG, "trackAttribution: " + e);
        }
    }

    @Override
    public void trackAdImpression(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition) {
        // The interface form has no DSP or creative details, so it passes null for the five extra
        // fields; toAdJson then leaves those keys out because TextUtils.isEmpty is true for null.
        trackAdImpression(appKey, adId, adUnit, adType, adPlatform, adUnitId, adPosition, null, null, null, null, null);
    }

    /**
     * Static variant for callers that do have the extra creative and DSP fields. It updates the
     * ad-id super properties first and then tracks an ad_show event.
     */
    public static void trackAdImpression(String appKey, String adId, String adUnit, String adType,  String adPlatform, String adUnitId, String adPosition, String adCreateId,
                                         String adReviewCreativeID, String adDspId, String adDspName, String adWaterfallTestName) {
        JSONObject eventJsonObject = new JSONObject();
        try {
            // Both keys receive the same adId. With org.json, putting a null value removes the
            // key, so a null adId leaves this object empty.
            eventJsonObject.put("last_ad_id",adId);
            eventJsonObject.put("playing_ad_id",adId);
        } catch (JSONException e) {
            android.util.Log.e(TAG, "trackAdImpression: " + e);
        }
        // Runs even when the puts above failed, sending whatever keys were added before the
        // exception.
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setSuperProperty(eventJsonObject);

        ThinkingData.sharedInstance(TALabel.fromString(appKey)).track("ad_show", toAdJson(adId, adUnit, adType, adPlatform, adUnitId, adPosition, adCreateId, adReviewCreativeID, adDspId, adDspName, adWaterfallTestName));
    }

    /**
     * Revenue is reported under the same "ad_show" event name as an impression, distinguished only
     * by the extra ad_revenue key.
     */
    @Override
    public void trackAdRevenue(String appKey, String adId, String adUnit, String adType,  String adPlatform, String adUnitId, Double revenue, String adPosition) {
        JSONObject superJson = new JSONObject();
        JSONObject eventJson = toAdJson(adId, adUnit, adType, adPlatform, adUnitId, adPosition, null, null, null, null, null);
        try {
            superJson.put("last_ad_id", adId);
            superJson.put("playing_ad_id", adId);
            // Revenue is scaled by 0.001, so 2.5 becomes 0.0025. A null Double throws
            // NullPointerException on unboxing, and the catch here only handles JSONException. NaN
            // or infinite values make put throw JSONException, so the event goes out without
            // ad_revenue.
            eventJson.put("ad_revenue", revenue * 0.001);
        } catch (JSONException e) {
            android.util.Log.e(TAG, "trackAdRevenue: " + e);
        }
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setSuperProperty(superJson);
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).track("ad_show",eventJson);
    }

    @Override
    public void trackAdDidClick(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition) {
        trackAdDidClick(appKey, adId, adUnit, adType, adPlatform, adUnitId, adPosition, null, null, null, null, null);
    }

    public static void trackAdDidClick(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition, String adCreateId,
                                       String adReviewCreativeID, String adDspId, String adDspName, String adWaterfallTestName) {

        // Unlike impression and close, a click does not touch the last_ad_id and playing_ad_id
        // super properties; it only tracks ad_click.
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).track("ad_click", toAdJson(adId, adUnit, adType, adPlatform, adUnitId, adPosition, adCreateId, adReviewCreativeID, adDspId, adDspName, adWaterfallTestName));
    }

    @Override
    public void trackAdDidClose(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition) {
        trackAdDidClose(appKey, adId, adUnit, adType, adPlatform, adUnitId, adPosition, null, null, null, null, null);
    }

    /**
     * Mirrors the impression path: the super properties are refreshed with adId before the
     * ad_close event is tracked.
     */
    public static void trackAdDidClose(String appKey, String adId, String adUnit, String adType, String adPlatform, String adUnitId, String adPosition, String adCreateId,
                                       String adReviewCreativeID, String adDspId, String adDspName, String adWaterfallTestName) {
        JSONObject eventJsonObject = new JSONObject();
        try {
            eventJsonObject.put("last_ad_id",adId);
            eventJsonObject.put("playing_ad_id",adId);
        } catch (JSONException e) {
            android.util.Log.e(TAG, "trackAdDidClose: " + e);
        }
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).setSuperProperty(eventJsonObject);
        ThinkingData.sharedInstance(TALabel.fromString(appKey)).track("ad_close", toAdJson(adId, adUnit, adType, adPlatform, adUnitId, adPosition, adCreateId, adReviewCreativeID, adDspId, adDspName, adWaterfallTestName));
    }

    @Override
    public boolean isOn(String appKey) {
        return ThinkingData.sharedInstance(TALabel.fromString(appKey)).isOn();
    }

    /**
     * Builds the event properties of an ad event; optional fields are added only when not empty.
     */
    public static JSONObject toAdJson(String adId, String adUnit, String adType, String adPlatform, String adUnitId,
                                       String adPosition, String adCreateId, String adReviewCreativeID, String adDspId, String adDspName, String adWaterfallTestName) {
        // The five base fields are always put, though a null value simply leaves its key out under
        // org.json. A JSONException stops the remaining puts, and the partly filled object is
        // still returned.
        JSONObject adJson = new JSONObject();
        try {
            adJson.put("ad_id", adId);
            adJson.put("ad_unit", adUnit);
            adJson.put("ad_type", adType);
            adJson.put("ad_platform", adPlatform);
            adJson.put("ad_unit_id", adUnitId);

            // adPosition is expected as JSON text and only its numeric id is sent. For example,
            // {"id":3} gives 3, while {} or plain text like "banner" gives -1.
            if (!TextUtils.isEmpty(adPosition))
                adJson.put("ad_position", getTokenId(adPosition));
            if (!TextUtils.isEmpty(adCreateId))
                adJson.put("ad_create_id", adCreateId);
            if (!TextUtils.isEmpty(adReviewCreativeID))
                adJson.put("ad_review_creative_id", adReviewCreativeID);
            if (!TextUtils.isEmpty(adDspId))
                adJson.put("ad_dsp_id", adDspId);
            if (!TextUtils.isEmpty(adDspName))
                adJson.put("ad_dsp_name", adDspName);
            if (!TextUtils.isEmpty(adWaterfallTestName))
                adJson.put("ad_waterfall_test_name", adWaterfallTestName);
        } catch (JSONException e) {
            android.util.Log.e(TAG, "toAdJson: " + e);
        }
        return adJson;
    }

    /**
     * Returns the integer id inside a JSON object string. getInt also accepts numeric strings and
     * truncates decimals, so "7" gives 7 and 3.9 gives 3. A non-numeric id throws inside the try
     * and yields -1.
     */
    public static int getTokenId(String adPosition) {
        try {
            JSONObject json = new JSONObject(adPosition);
            if (json.has("id"))
                return json.getInt("id");
        } catch (JSONException e) {
            android.util.Log.e(TAG, "getTokenId: " + e);
        }
        // The fallback -1 covers a missing id key, unparseable text and a non-numeric id alike, so
        // callers cannot tell these cases apart from the result.
        return -1;
    }
}
