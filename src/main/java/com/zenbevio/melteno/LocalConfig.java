/*
 * Reads app settings from two sources. Static helpers pull typed values out of the application
 * meta-data in the manifest. A lazily created single instance parses assets/localconfig.json once
 * and keeps its root object plus its "test" and "game" sub-objects. Static accessors go through
 * getInstance to private instance methods, which return "", 0 or false whenever the file, a
 * section or a key is absent. Adjust event tokens are the exception and come from meta-data.
 */
package com.zenbevio.melteno;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.melteno.common.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalConfig {

    private static final String LOCAL_CONFIG = "localconfig.json";
    private static final String TEST_CONFIG = "test";
    private static final String GAME_CONFIG = "game";

    private static final String STA_ID_KEY = "sta_id";
    private static final String FB_PAGE_KEY = "fb_page";
    private static final String FEEDBACK_EMAIL_KEY = "feedback_email";
    private static final String ADJUST_EVENT = "com.melteno.adjust.event.";

    private static LocalConfig sInstance;

    private JSONObject jsonObj = null;
    private JSONObject testJson = null;
    private JSONObject gameJson = null;

    /**
     * Returns the raw meta-data value for the key, or null when the key is absent or this package
     * is not found.
     */
    public static Object getMetaDataObject(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            return info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean getBoolean(String key) {
        return getBoolean(AppContext.getContext(), key);
    }

    public static boolean getBoolean(Context context, String key) {//获取布尔类型的值
        Object value = getMetaDataObject(context, key);
        // Only a real Boolean counts; a string or a number stored in meta-data gives false.
        if (value != null && value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static float getFloat(String key) {
        return getFloat(AppContext.getContext(), key);
    }

    public static float getFloat(Context context, String key) {
        Object value = getMetaDataObject(context, key);
        if (value != null) {
            // An Integer is accepted too, because a whole-number meta-data value is stored as one;
            // for example, 2 gives 2.0f, and any other type gives 0.
            if (value instanceof Float) {
                return (Float) value;
            } else if (value instanceof Integer) {
                return ((Integer) value).intValue();
            }
        }
        return 0;
    }

    public static int getInt(String key) {
        return getInt(AppContext.getContext(), key);
    }

    public static int getInt(Context context, String key) {
        Object value = getMetaDataObject(context, key);
        if (value != null && value instanceof Integer) {
            return (Integer) value;
        }
        return 0;
    }

    public static String getString(String key) {
        return getString(AppContext.getContext(), key);
    }

    public static String getString(Context context, String key) {
        Object value = getMetaDataObject(context, key);
        if (value != null) {
            // Any type is converted to text, so an Integer 5 gives "5"; a missing key gives ""
            // rather than null.
            return value.toString();
        }
        return "";
    }

    public static LocalConfig getInstance() {
        // The instance is created and parsed on first use; later calls reuse the same parsed data.
        if (sInstance == null) {
            sInstance = new LocalConfig();
            sInstance.init();
        }
        return sInstance;
    }

    private void init() {
        String jsonString = FileUtil.readAssetFileData(AppContext.getContext(), LOCAL_CONFIG);
        // A missing or empty file leaves all three objects null, so every JSON getter returns its
        // default.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            jsonObj = new JSONObject(jsonString);
            // optJSONObject gives null when a section is missing or is not an object, so the game
            // and test getters fall back to defaults separately from the top-level keys.
            testJson = jsonObj.optJSONObject(TEST_CONFIG);
            gameJson = jsonObj.optJSONObject(GAME_CONFIG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String _getStaId() {
        if (jsonObj != null) {
            // sta_id, fb_page and feedback_email are read from the root object, not from the game
            // section.
            return jsonObj.optString(STA_ID_KEY, "");
        }
        return "";
    }

    private String _getFbPage() {
        if (jsonObj != null) {
            return jsonObj.optString(FB_PAGE_KEY, "");
        }
        return "";
    }

    private String _getFeedbackEmail() {
        if (jsonObj != null) {
            return jsonObj.optString(FEEDBACK_EMAIL_KEY, "");
        }
        return "";
    }

    private int _getIntValue(String key) {
        if(gameJson != null){
            // Values come from the "game" section only; by org.json's coercion a numeric string
            // such as "5" gives 5, and anything unusable gives the default.
            return gameJson.optInt(key, 0);
        }
        return 0;
    }

    private double _getDoubleValue(String key) {
        if(gameJson != null){
            return gameJson.optDouble(key, 0);
        }
        return 0;
    }

    private boolean _getBoolValue(String key) {
        if(gameJson != null){
            return gameJson.optBoolean(key, false);
        }
        return false;
    }

    private String _getStringValue(String key) {
        if(gameJson != null){
            return gameJson.optString(key, "");
        }
        return "";
    }

    private String _getAdjustEventToken(String eventName){
        // Read from manifest meta-data, not the JSON. For example, "level_up" looks up
        // "com.melteno.adjust.event.level_up".
        return getString(AppContext.getContext(), ADJUST_EVENT + eventName);
    }

    private boolean _getTestConfigValue(String key) {
        if (testJson != null) {
            // Test flags live in the separate "test" section and default to false.
            return testJson.optBoolean(key, false);
        }
        return false;
    }

    public static String getStaId() {
        return getInstance()._getStaId();
    }

    public static String getFbPage() {
        return getInstance()._getFbPage();
    }

    public static String getFeedbackEmail() {
        return getInstance()._getFeedbackEmail();
    }

    public static int getIntValue(String key) {
        return getInstance()._getIntValue(key);
    }

    public static double getDoubleValue(String key) {
        return getInstance()._getDoubleValue(key);
    }

    public static boolean getBoolValue(String key) {
        return getInstance()._getBoolValue(key);
    }

    public static String getStringValue(String key) {
        return getInstance()._getStringValue(key);
    }

    public static String getAdjustEventToken(String eventName){
        return getInstance()._getAdjustEventToken(eventName);
    }

    public static boolean getTestConfigValue(String key) {
        return getInstance()._getTestConfigValue(key);
    }
}
