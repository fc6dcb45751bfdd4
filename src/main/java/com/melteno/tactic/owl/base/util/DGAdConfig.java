/*
 * Holds one shared ad configuration made of two DGAdJson documents: platform settings and
 * per-placement eCPM bidding data. Both are created lazily with this object as their listener.
 * DGAdJson calls back getAssetsData for bundled fallback content, onCacheData for cached data, and
 * onJsonResponse, which tells the Listener which document loaded. For the eCPM document these
 * callbacks run applyFilters, which merges version-matched platforms into each placement's
 * "platforms" object, and then updateFloorPrices, which caches prices by ad type and grade. Static
 * helpers convert between placement-id strings, ad types and platforms, and read placements,
 * options and priority lists out of the eCPM JSON.
 */
package com.melteno.tactic.owl.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melteno.googlead.common.fundation.json.DGAdFileHelper;
import com.melteno.googlead.common.fundation.json.DGAdJson;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googlead.common.utils.DGAdUtil;
import com.melteno.tactic.owl.base.DGAdPlacementData;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.factory.DGAdFactory;
import com.melteno.tactic.owl.base.internal.DGAdPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdConfig implements DGAdJson.Listener {

    /**
     * Format templates for the two remote config URLs: the %s placeholders take the package name
     * and, for the eCPM one, a lowercase country code. Every built URL passes through
     * withConfigHost.
     */
    private final static String ECPM_URL = "https://config.example/config/ecpm_bid2?package=%s&country=%s";
    /**
     * Asset names read by getAssetsData; replacing "json" with "txt" gives the name of the
     * encrypted variant, e.g. "MAX.txt".
     */
    private final static String ECPM_CONFIG = "ecpm.json";
    private final static String MAX_URL = "https://cdn.example/ads/MAX/%s.json";
    private final static String MAX_TEST_URL = "http://192.168.110.31/ad/MAX/%s.json";
    private final static String MAX_CONFIG = "MAX.json";
    private final static String CONFIG_HOST_KEY = "com.melteno.tactic.config_host";

    /**
     * JSON field that holds a platform's placement id. Several platforms share a field
     * (platform_id, platform_zone_id), and getSdkPlacmentKey falls back to PLACEMENT_ID_DEFAULT.
     */
    public static final String PLACEMENT_ID_ADMOB = "platform_id";
    public static final String PLACEMENT_ID_DEFAULT = "platform_placement_id";
    public static final String PLACEMENT_ID_APPLOVIN = "platform_id";
    public static final String PLACEMENT_ID_PANGLE = "platform_slot_id";
    public static final String PLACEMENT_ID_UNITY = "platform_zone_id";
    public static final String PLACEMENT_ID_CHARTBOOST = "platform_ad_loc";
    public static final String PLACEMENT_ID_ADCOLONY = "platform_zone_id";

    /**
     * Placement-id prefixes: getAdType splits an id such as "fullscreen_0" at its last underscore
     * and matches the prefix against these, ignoring case.
     */
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_BBANNER = "bbanner";
    public static final String AD_TYPE_HBANNER = "hbanner";
    public static final String AD_TYPE_INTERSTITIAL = "fullscreen";
    public static final String AD_TYPE_REWARDEDVIDEO = "rewardedvideo";
    public static final String AD_TYPE_NATIVE = "native";

    /**
     * Platform names as used in config keys. platformToString maps DGAdPlatform values to these,
     * and getPlatform matches keys that start with the name plus an underscore.
     */
    public static final String PLATFORM_ADMOB = "adsense";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_GOOGLE_AD_MANAGER = "google ad manager";
    public static final String PLATFORM_AMAZON = "amazon";
    public static final String PLATFORM_CHARTBOOST = "chartboost";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_IRONSOURCE = "ironsource";
    public static final String PLATFORM_VUNGLE = "vungle";
    public static final String PLATFORM_TAPJOY = "tapjoy";
    public static final String PLATFORM_ADCOLONY = "adcolony";
    public static final String PLATFORM_APPLOVIN = "applovin";
    public static final String PLATFORM_PANGLE = "pangle";
    public static final String PLATFORM_MINTEGRAL = "mintegral";
    public static final String PLATFORM_FYBER = "fyber";
    public static final String PLATFORM_INMOBI = "inmobi";
    public static final String PLATFORM_VERVE = "verve";
    public static final String PLATFORM_SMAATO = "smaato";
    public static final String PLATFORM_YANDEX = "yandex";
    public static final String PLATFORM_BIGO = "bigoads";
    public static final String PLATFORM_BIDMACHINE = "bidmachine";
    public static final String PLATFORM_PUBMATIC = "pubmatic";
    public static final String PLATFORM_TORNEREL = "tornerel";

    public static final String PLATFORM_APP_KEY = "platform_app_key";

    /**
     * Field names inside one placement object of the eCPM document.
     */
    public static final String PLACEMENT_PLATFORMS = "platforms";
    public static final String PLACEMENT_SUBS = "subs";
    public static final String PLACEMENT_OPTIONS = "options";
    public static final String PLACEMENT_STRATEGIES = "strategies";
    public static final String PLACEMENT_BIDDING = "bids";
    public static final String PLACEMENT_COUNTRIES = "countries";
    public static final String PLACEMENT_COUNTRY_PLATFORM = "platform";

    /**
     * Any platform not listed yields the empty string, so getPlatform would then look for keys
     * starting with a bare "_".
     */
    public static String platformToString(DGAdPlatform platform) {
        switch (platform) {
            case Admob:
                return PLATFORM_ADMOB;
            case Facebook:
                return PLATFORM_FACEBOOK;
            case Amazon:
                return PLATFORM_AMAZON;
            case GoogleAdManager:
                return PLATFORM_GOOGLE_AD_MANAGER;
            case Chartboost:
                return PLATFORM_CHARTBOOST;
            case Unity:
                return PLATFORM_UNITY;
            case IronSource:
                return PLATFORM_IRONSOURCE;
            case Vungle:
                return PLATFORM_VUNGLE;
            case Tapjoy:
                return PLATFORM_TAPJOY;
            case AppLovin:
                return PLATFORM_APPLOVIN;
            case Adcolony:
                return PLATFORM_ADCOLONY;
            case Pangle:
                return PLATFORM_PANGLE;
            case Mintegral:
                return PLATFORM_MINTEGRAL;
            case Fyber:
                return PLATFORM_FYBER;
            case InMobi:
                return PLATFORM_INMOBI;
            case Verve:
                return PLATFORM_VERVE;
            case Smaato:
                return PLATFORM_SMAATO;
            case Yandex:
                return PLATFORM_YANDEX;
            case BigoAds:
                return PLATFORM_BIGO;
            case Bidmachine:
                return PLATFORM_BIDMACHINE;
            case PubMatic:
                return PLATFORM_PUBMATIC;
            default:
                return "";
        }
    }

    /**
     * Every platform without its own case reads its id from platform_placement_id.
     */
    public static String getSdkPlacmentKey(DGAdPlatform platform) {
        switch (platform) {
            case Admob:
                return PLACEMENT_ID_ADMOB;
            case AppLovin:
                return PLACEMENT_ID_APPLOVIN;
            case Unity:
                return PLACEMENT_ID_UNITY;
            case Pangle:
                return PLACEMENT_ID_PANGLE;
            case Adcolony:
                return PLACEMENT_ID_ADCOLONY;
            case Chartboost:
                return PLACEMENT_ID_CHARTBOOST;
            default:
                return PLACEMENT_ID_DEFAULT;
        }
    }

    /**
     * Trace: in "rewardedvideo_2" the last underscore is at index 13, so the prefix
     * "rewardedvideo" gives RewardedVideo. An id with no underscore, or with an unmatched prefix,
     * yields Unknown. The id must be non-null.
     */
    public static DGAdType getAdType(String placementId) {

        DGAdType placementType = DGAdType.Unknown;

        int i = placementId.lastIndexOf('_');
        if (-1 != i) {
            String type = placementId.substring(0, i);
            if (type.equalsIgnoreCase(AD_TYPE_BANNER)) {
                placementType = DGAdType.Banner;
            } else if (type.equalsIgnoreCase(AD_TYPE_HBANNER)) {
                placementType = DGAdType.Hbanner;
            } else if (type.equalsIgnoreCase(AD_TYPE_BBANNER)) {
                placementType = DGAdType.Bbanner;
            } else if (type.equalsIgnoreCase(AD_TYPE_INTERSTITIAL)) {
                placementType = DGAdType.Interstitial;
            } else if (type.equalsIgnoreCase(AD_TYPE_REWARDEDVIDEO)) {
                placementType = DGAdType.RewardedVideo;
            } else if (type.equalsIgnoreCase(AD_TYPE_NATIVE)) {
                placementType = DGAdType.Native;
            }
        }

        return placementType;
    }

    /**
     * Uses the same last-underscore split as getAdType, so a multi-word name survives: "google ad
     * manager_1" passes "google ad manager" to stringToPlatform.
     */
    public static DGAdPlatform getAdPlatform(String placementId) {
        DGAdPlatform ad = DGAdPlatform.Unknown;

        int i = placementId.lastIndexOf('_');
        if (-1 != i) {
            ad = DGAdUtil.stringToPlatform(placementId.substring(0, i));
        }

        return ad;
    }

    /**
     * Both DGAdJson fields stay null until getMaxJson or getEcpmJson first runs. The callbacks
     * identify their source by comparing references against these fields.
     */
    private static DGAdConfig instance = null;
    private DGAdJson maxConfig;
    private DGAdJson ecpmConfig;

    private Listener listener;
    /**
     * Prices keyed by ad type, then by grade. Filled by updateFloorPrices and null until its first
     * run.
     */
    private Map<DGAdType, Map<DGAdGrade, Double>> floorPrices;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DGAdConfig getInstance() {
        if (null == instance) {
            instance = new DGAdConfig();
        }

        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Creates the platform-settings document if needed and starts its async load; results come
     * back through the DGAdJson.Listener callbacks in this class.
     */
    public void asyncMaxConfig(Context context) {

        DGAdLog.d("asyncMaxConfig ...");
        getMaxJson(context).async(context);
    }

    public void asyncEcpmConfig(Context context) {

        DGAdLog.d("asyncEcpmConfig ...");
        getEcpmJson(context).async(context);
    }

    /**
     * The URL is resolved once, when the document is created. Later changes to the test flag or
     * the country code do not change the URL of an existing document.
     */
    public DGAdJson getMaxJson(Context context) {
        if (null == maxConfig) {
            maxConfig = new DGAdJson(context, getMaxUrl(), 1, this);
        }

        return maxConfig;
    }

    public DGAdJson getEcpmJson(Context context) {
        if (null == ecpmConfig) {
            ecpmConfig = new DGAdJson(context, getEcpmUrl(), 0, this);
        }

        return ecpmConfig;
    }

    /**
     * Collects the top-level keys of the eCPM JSON except "options" (compared ignoring case).
     * Returns null, not an empty array, when the document is absent or has no other keys.
     */
    public String[] getPlacements() {
        List<String> placements;
        if (null != ecpmConfig && null != ecpmConfig.getJsonObject()) {
            Iterator<String> iter = ecpmConfig.getJsonObject().keys();
            String key;

            placements = new ArrayList<>(ecpmConfig.getJsonObject().length());
            while (iter.hasNext()) {
                key = iter.next();
                if (!key.equalsIgnoreCase(PLACEMENT_OPTIONS)) {
                    placements.add(key);
                }
            }

            if (!placements.isEmpty()) {
                return placements.toArray(new String[placements.size()]);
            }
        }

        return null;
    }

    /**
     * Both getters dereference the DGAdJson fields directly, so getMaxJson or getEcpmJson must
     * have run first.
     */
    public JSONObject getMaxConfig() {
        return maxConfig.getJsonObject();
    }
    public JSONObject getEcpmConfig() {
        return ecpmConfig.getJsonObject();
    }
    /**
     * Builds the table on first use. Returns 0 for a type or grade with no entry, e.g. Banner,
     * which updateFloorPrices never fills.
     */
    public double getFloorPrice(DGAdType type, DGAdGrade grade) {

        if (null == floorPrices) {
            updateFloorPrices();
        }

        double retPrice = 0;
        if (floorPrices.containsKey(type)) {
            Map<DGAdGrade, Double> prices = floorPrices.get(type);
            if (prices.containsKey(grade)) {
                retPrice = prices.get(grade);
            }
        }

        return retPrice;
    }

    /**
     * Reads only the "fullscreen_0" and "rewardedvideo_0" placements and asks DGAdPlacementData
     * for a High, Middle and Low price for each. Existing entries are overwritten, so a rerun
     * after a reload refreshes the table.
     */
    private void updateFloorPrices() {

        if (null == ecpmConfig) {
            return;
        }

        if (null == floorPrices) {
            floorPrices = new HashMap<>();
        }
        // placements and types are parallel arrays: index i pairs a placement key with its ad
        // type.
        String[] placements = {AD_TYPE_INTERSTITIAL + "_0", AD_TYPE_REWARDEDVIDEO + "_0"};
        DGAdType[] types = {DGAdType.Interstitial, DGAdType.RewardedVideo};
        DGAdGrade[] grades = {DGAdGrade.High, DGAdGrade.Middle, DGAdGrade.Low};

        DGAdGrade grade;
        DGAdPlacementData placementData;
        Map<DGAdGrade, Double> prices;
        for (int i = 0; i < placements.length; ++i) {
            if (ecpmConfig.getJsonObject().has(placements[i])) {
                JSONObject placementJsonObject = ecpmConfig.getJsonObject().optJSONObject(placements[i]);
                // A key that exists but does not hold an object trips the assertion and is
                // skipped.
                if (null == placementJsonObject) {
                    DGAdAssert.checkState(false);
                    continue;
                }
                if (!floorPrices.containsKey(types[i])) {
                    floorPrices.put(types[i], new HashMap<DGAdGrade, Double>());
                }
                prices = floorPrices.get(types[i]);

                placementData = DGAdPlacementData.build(placementJsonObject, types[i], false);
                for (int j = 0; j < grades.length; ++j) {
                    grade = grades[j];
                    prices.put(grade, placementData.getFloorPrice(grade));
                }
            }
        }

        DGAdLog.d("%s", floorPrices);
    }

    /**
     * Filters every placement twice, first the placement itself and then its nested "subs" object,
     * both against the current app version.
     */
    void applyFilters() {
        String[] placements = getPlacements();
        if (null == placements) {
            DGAdLog.e("getPlacements() == null!");
            return;
        }

        String version = DGAdUtils.getAppVersion();
        for (int i = 0; i < placements.length; ++i) {
            applyFilters(placements[i], version, false);
            applyFilters(placements[i], version, true);
        }
    }

    // Copies every versioned platform whose version range matches the app version into "platforms"
    void applyFilters(String placement, String version, boolean isSubs) {
        // With isSubs the nested "subs" object is filtered instead. A target without "versions" is
        // left unchanged.
        JSONObject placementOptions = ecpmConfig.getJsonObject().optJSONObject(placement);
        if (isSubs) {
            placementOptions = placementOptions.optJSONObject(PLACEMENT_SUBS);
        }
        if (null == placementOptions || !placementOptions.has("versions")) {
            return;
        }

        JSONObject versionedPlatforms = placementOptions.optJSONObject("versions");
        Iterator<String> iter = versionedPlatforms.keys();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            JSONObject platformOptions = versionedPlatforms.optJSONObject(key);
            // Versioned entries that lack a "version" object are never copied.
            if (!platformOptions.has("version")) {
                continue;
            }
            JSONObject versionRange = platformOptions.optJSONObject("version");
            boolean gte, lte; // 大于等于、小于等于
            // A missing bound counts as satisfied. gte holds when compareAppVersion(version, gte)
            // is zero or positive; lte holds when compareAppVersion(version, lte) is zero or
            // negative. E.g. results 1 and -1 pass both checks, while -1 against gte fails.
            gte = true;
            lte = true;
            if (versionRange.has("gte")) {
                gte = DGAdUtils.compareAppVersion(version, versionRange.optString("gte")) < 0 ? false : true;
            }
            if (versionRange.has("lte")) {
                lte = DGAdUtils.compareAppVersion(version, versionRange.optString("lte")) <= 0 ? true : false;
            }

            if (gte && lte) {
                // A matching entry is stored under its own key in "platforms", which is created if
                // absent. Any entry already under that key is replaced, and the versioned object
                // itself, including its "version" range, becomes the value.
                JSONObject platforms = placementOptions.optJSONObject(PLACEMENT_PLATFORMS);
                try {
                    if (null == platforms) {
                        platforms = new JSONObject();
                        placementOptions.put(PLACEMENT_PLATFORMS, platforms);
                    }
                    platforms.put(key, platformOptions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The DataTransferStation test flag picks the template. In both cases the package name fills
     * the placeholder, and withConfigHost may swap the host.
     */
    public static String getMaxUrl() {
        String pkgName = DGAdUtils.getPackageName();
        if (DataTransferStation.INSTANCE.isUseTestUrl()) {
            return withConfigHost(String.format(MAX_TEST_URL, pkgName));
        }

        return withConfigHost(String.format(MAX_URL, pkgName));
    }

    public static String getEcpmUrl() {
        String pkgName = DGAdUtils.getPackageName();
        String countryCode = DataTransferStation.getSettings().getCountryCode().toLowerCase(Locale.ROOT);
        // An empty country code becomes "all".
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "all";
        }

        return withConfigHost(String.format(ECPM_URL, pkgName, countryCode));
    }

    /**
     * The manifest meta-data "com.melteno.tactic.config_host" (a setting, e.g. "http://127.0.0.1:8080")
     * replaces the scheme and host of a config URL; without it the URL stays as written.
     */
    static String withConfigHost(String url) {
        String host = null;
        try {
            Context context = DGAdUtils.getContext();
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            host = metaData != null ? metaData.getString(CONFIG_HOST_KEY) : null;
        } catch (Exception e) {
            DGAdLog.e(e.toString());
        }
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    @Override
    public String getAssetsData(DGAdJson caller, Context context) {
        if (caller == maxConfig) {
            if (null != DGAdHandler.INSTANCE.getCryptoHandler()) {
                String dataStr = DGAdFileHelper.readAssetFileData(context, MAX_CONFIG.replace("json", "txt"));
                if (!TextUtils.isEmpty(dataStr)) {
                    return DGAdHandler.INSTANCE.getCryptoHandler().decrypt(dataStr);
                }
            }

            return DGAdFileHelper.readAssetFileData(context, MAX_CONFIG);
        } else if (caller == ecpmConfig) {
            if (null != DGAdHandler.INSTANCE.getCryptoHandler()) {
                String dataStr = DGAdFileHelper.readAssetFileData(context, ECPM_CONFIG.replace("json", "txt"));
                if (!TextUtils.isEmpty(dataStr)) {
                    return DGAdHandler.INSTANCE.getCryptoHandler().decrypt(dataStr);
                }
            }

            return DGAdFileHelper.readAssetFileData(context, ECPM_CONFIG);
        }

        DGAdAssert.checkState(false);

        return null;
    }

    /**
     * Inverse of the prefix matching in getAdType. An unsupported type is logged and gives null.
     */
    public static String adTypeToString(DGAdType adType){
        switch (adType){
            case Banner:{
                return AD_TYPE_BANNER;
            }
            case Interstitial:{
                return AD_TYPE_INTERSTITIAL;
            }
            case RewardedVideo:{
                return AD_TYPE_REWARDEDVIDEO;
            }
            case Native:{
                return AD_TYPE_NATIVE;
            }
            case Hbanner:{
                return AD_TYPE_HBANNER;
            }
            case Bbanner:{
                return AD_TYPE_BBANNER;
            }
            default:
                DGAdLog.e("不支持的广告类型 %s", adType);
                return null;
        }
    }

    @Override
    public void onCacheData(DGAdJson caller) {
        if (caller == ecpmConfig) {
            applyFilters();
            updateFloorPrices();
        }
    }

    @Override
    public void onJsonResponse(DGAdJson caller, String response) {

        DGAdLog.d("DGAdConfig onJsonResponse: %s, %s", caller, String.valueOf(response));

        // Only a null response for the eCPM document reruns applyFilters and updateFloorPrices.
        // The listener is told about either document whatever the response.
        if (null == response && caller == ecpmConfig) {
            applyFilters();
            updateFloorPrices();
        }

        if ((null != listener)) {
            if (caller == ecpmConfig) {
                listener.onEcpmConfigLoaded(DGAdConfig.this);
            } else if (caller == maxConfig) {
                listener.onMaxConfigLoaded(DGAdConfig.this);
            }
        }
    }

    /**
     * getJSONObject throws when the placement key is missing or does not hold an object. That
     * exception is logged and null is returned, as it is when no document is loaded.
     */
    public JSONObject getPlacementData(String placement) {
        if (null == ecpmConfig || null == ecpmConfig.getJsonObject()) {
            return null;
        }

        JSONObject data;
        try {
            data = ecpmConfig.getJsonObject().getJSONObject(placement);
        } catch (JSONException e) {
            DGAdLog.e(e.toString());
            data = null;
        }

        return data;
    }

    /**
     * Unlike the two-argument overload, a missing "platforms" object is logged as an error.
     */
    public JSONObject getPlatforms(String placement) {
        JSONObject data = getPlacementData(placement);

        if (null != data) {
            try {
                data = data.getJSONObject(PLACEMENT_PLATFORMS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
                data = null;
            }
        }

        return data;
    }

    /**
     * With isSubs, looks inside the placement's "subs" object. Missing objects give null silently
     * through optJSONObject.
     */
    public JSONObject getPlatforms(String placement, boolean isSubs) {
        JSONObject data = getPlacementData(placement);

        if (null != data) {
            if (isSubs) {
                data = data.optJSONObject(PLACEMENT_SUBS);
                if (null == data) {
                    return null;
                }
            }

            data = data.optJSONObject(PLACEMENT_PLATFORMS);
        }

        return data;
    }

    /**
     * Returns the first entry whose key starts with the platform name plus "_", e.g. AppLovin
     * matches "applovin_0". Values that are not objects are skipped, and the search follows the
     * order of the JSONObject's keys().
     */
    public JSONObject getPlatform(String placement, boolean isSubs, DGAdPlatform platform) {
        JSONObject platforms = getPlatforms(placement, isSubs);
        if (null == platforms) {
            return null;
        }

        Iterator<String> iter = platforms.keys();
        String key;
        String platformStr = platformToString(platform) + "_";
        while (iter.hasNext()) {
            key = iter.next();
            if (key.startsWith(platformStr)) {
                JSONObject platformData = platforms.optJSONObject(key);
                if (null != platformData) {
                    return platformData;
                }
            }
        }

        return null;
    }

    public JSONObject getPlacementOption(String placement) {
        JSONObject data = getPlacementData(placement);

        if (null != data) {
            try {
                data = data.getJSONObject(PLACEMENT_OPTIONS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
                data = null;
            }
        }

        return data;
    }

    /**
     * Reads options[key] as an int widened to long. Gives 0 when the placement, its options or the
     * key is absent, or when the value cannot be read as a number.
     */
    public long getPlacementOptionNumber(String placement, String key) {
        long number = 0;

        JSONObject options = getPlacementOption(placement);
        if (null != options) {
            number = options.optInt(key, 0);
        }

        return number;
    }

    /**
     * onJsonResponse calls exactly one of these, chosen by which document responded.
     */
    public interface Listener {
        void onMaxConfigLoaded(DGAdConfig adConfig);
        void onEcpmConfigLoaded(DGAdConfig adConfig);
    }

    /**
     * Builds one DGAdPriority per element, in array order. A null or empty array gives an empty
     * array rather than null.
     */
    public static DGAdPriority[] toPriorities(JSONArray array) {
        if (null == array || array.length() <= 0) {
            return new DGAdPriority[0];
        }

        List<DGAdPriority> priorities = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            priorities.add(DGAdPriority.build(array.optJSONObject(i)));
        }

        return priorities.toArray(new DGAdPriority[priorities.size()]);
    }

    /**
     * Also drops each priority whose platform does not support adType according to DGAdFactory.
     * The platform is the prefix of its platform id, read through getAdPlatform.
     */
    public static DGAdPriority[] toPriorities(JSONArray array, DGAdType adType) {
        if (null == array || array.length() <= 0) {
            return new DGAdPriority[0];
        }

        List<DGAdPriority> priorities = new ArrayList<>();
        DGAdPriority priority;
        for (int i = 0; i < array.length(); ++i) {
            priority = DGAdPriority.build(array.optJSONObject(i));
            if (DGAdFactory.isAdSupported(getAdPlatform(priority.getPlatformId()), adType)) {
                priorities.add(priority);
            }
        }

        return priorities.toArray(new DGAdPriority[priorities.size()]);
    }

    /**
     * Copies the platform ids in the order of the priorities.
     */
    public static String[] getPlatforms(DGAdPriority[] priorities) {
        List<String> list = new ArrayList<>();

        for (DGAdPriority priority : priorities) {
            list.add(priority.getPlatformId());
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * True only for Interstitial and RewardedVideo, the same two types whose floor prices
     * updateFloorPrices builds.
     */
    public static boolean isSubsSupports(DGAdType type) {
        return DGAdType.Interstitial == type || DGAdType.RewardedVideo == type;
    }

    /**
     * Falls back from the country's array to "all", then to the array under whichever key keys()
     * yields first; empty arrays count as missing. Trace: "de" with {"de":[],"all":[x]} returns
     * [x]. If every step fails, the result can be null or empty.
     */
    public static JSONArray getCountryPlatforms(JSONObject placementData, String countryCode) {
        JSONObject countries = placementData.optJSONObject(PLACEMENT_COUNTRIES);
        JSONArray platforms = null;

        if (countries.has(countryCode)) {
            platforms = countries.optJSONArray(countryCode);
        }
        if (null == platforms || platforms.length() == 0) {
            platforms = countries.optJSONArray("all");
        }
        if (null == platforms || platforms.length() == 0) {
            Iterator<String> iter = countries.keys();
            if (iter.hasNext()) {
                platforms = countries.optJSONArray(iter.next());
            }
        }

        return platforms;
    }
}
