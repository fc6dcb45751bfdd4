/*
 * Fires one-off events when revenue reaches per-country rank thresholds for an activation day or
 * for a week, using a thresholds JSON cached in UserPrefs. init uses the cached JSON, or else
 * calls requestS3Config. Its onJsonResponse caches the result, marks the fetch as done in
 * StaDefine and calls deserialize. deserialize picks the current country's object, hands it to
 * BuyMultiples.setStdRevenues and fills the static dayXTopValue and weekXTopValue tables.
 * checkEvent sends events and sets fired cells to -1, and updateTopList writes those markers back
 * into the cached JSON.
 */
package com.zenbevio.melteno.sta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.degoo.diguogameshow.MeltenoSta;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.Util;
import com.melteno.googlead.common.fundation.json.DGAdJson;
import com.zenbevio.melteno.UnityAdjust;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTop implements DGAdJson.Listener {

    private static final String url = "https://revenue-config.example/toprevenue/%s/top_v2.json";
    private static final String test_url = "http://192.168.110.31/toprevenue/%s/dev_v2.json";
    private static final String k_top_url = "com.melteno.sta.top_url";
    public static final String kRevenues_topList = "revenues_top_list";

    /**
     * Activation days that are tracked. deserialize maps index j to the "day(j+1)" object, but
     * updateTopList maps it to "day"+staTop[j], so these values must run 1..N with no gaps for
     * both to address the same object.
     */
    public static final int[] staTop = {1, 2}; // 1-N， N的组成必须连续
    public static final int[] staWeekTop = {1}; // 1-N， N的组成必须连续
    /**
     * Rank tiers. Entry i names the "top"+value key and selects row i in both threshold tables.
     */
    public static final int[] topList = {30, 25, 22, 20, 18, 16, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5};

    /**
     * Rows follow topList, and columns follow staTop for the day table or staWeekTop for the week
     * table. A cell of -1 means either no threshold was loaded or its event already fired.
     */
    private static final ArrayList<ArrayList<Double>> dayXTopValue = new ArrayList<>();
    private static final ArrayList<ArrayList<Double>> weekXTopValue = new ArrayList<>();
    private static boolean hasUpdate = false;

    private static JSONObject jsonData;
    private static DGAdJson revenueTopConfig;

    private static String countryCode;

    public static BuyTop getInstance() {

        // The tables are sized only on the first getInstance call. For example, 16 tiers and 2
        // days give 16 rows of two -1 cells. Until this runs, the size checks in deserialize and
        // checkEvent skip all work.
        if (instance == null) {
            instance = new BuyTop();

            for (int i = 0; i < topList.length; i++) {
                // 1-N，N必须连续
                ArrayList<Double> tempList = new ArrayList<>();
                ArrayList<Double> weekTempList = new ArrayList<>();
                for (int j = 0; j < staTop.length; j++) {
                    tempList.add(-1d);
                }
                for (int j = 0; j < staWeekTop.length; j++) {
                    weekTempList.add(-1d);
                }

                dayXTopValue.add(tempList);
                weekXTopValue.add(weekTempList);
            }
        }

        return instance;
    }

    private static BuyTop instance;

    public void init() {

        // A cached copy avoids the fetch. A cached string that fails to parse leaves jsonData
        // null, so deserialize() then finds no country data.
        String topStr = UserPrefs.getStringForKey(kRevenues_topList, "");
        if (TextUtils.isEmpty(topStr)) {
            requestS3Config();
        } else {
            try {
                jsonData = new JSONObject(topStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestS3Config() {
        if (AppContext.getContext() != null) {
            // The DGAdJson loader is created once and reused, so later calls only start another
            // async fetch. The %s in the URL template takes the app package name.
            if (revenueTopConfig == null) {
                // The setting k_top_url (system property, else meta-data) points at the config's
                // host; without it the built-in URLs are used.
                String template = System.getProperty(k_top_url, Util.getMetaData(k_top_url));
                if (TextUtils.isEmpty(template)) {
                    template = AppContext.getInstance().isDebug() ? test_url : url;
                }
                String styleUrl = String.format(Locale.US, template, AppContext.getContext().getPackageName());

                revenueTopConfig = new DGAdJson(AppContext.getContext(),styleUrl, 0, this);
            }

            revenueTopConfig.async(AppContext.getContext());
        }
    }

    public void deserialize() {

        // Both readiness flags are required. The fetch flag is persisted, so after a restart the
        // JSON cached by init can be used without fetching again.
        if (!StaDefine.isCountryCodeSuccess()) {
            return;
        }

        if (!StaDefine.isS3RequestSuccess()) {
            return;
        }

        // Country keys in the JSON are matched in upper case.
        setCountryCode(MeltenoSta.getCountryCode().toUpperCase(Locale.ROOT));

        if (!TextUtils.isEmpty(countryCode)) {
            deserialize(jsonData == null ? null : jsonData.optJSONObject(countryCode));
        }
    }

    public void deserialize(JSONObject dataObj) {

        if (dataObj == null) {
            return;
        }

        // The same country object also carries the "arpu" standard used by the multiple-based
        // events.
        BuyMultiples.getInstance().setStdRevenues(dataObj);

        for (int i = 0; i < topList.length; i++) {
            // 1-N，N必须连续

            for (int j = 0; j < staTop.length; j++) {

                // For i = 0 and j = 0 this reads day1.top30. A missing day or week object leaves
                // the cells untouched, and a missing topN key sets the cell to -1. Re-reading an
                // object replaces any -1 that marked a fired cell with the config value.
                JSONObject dayObj = dataObj.optJSONObject("day" + (j + 1));
                if (dayObj != null && i < dayXTopValue.size() && j < dayXTopValue.get(i).size()) {
                    dayXTopValue.get(i).set(j, dayObj.optDouble(String.format(Locale.US, "top%d", topList[i]), -1));
                }
            }

            for (int j = 0; j < staWeekTop.length; j++) {
                JSONObject weekObj = dataObj.optJSONObject("week" + (j + 1));
                if (weekObj != null && i < weekXTopValue.size() && j < weekXTopValue.get(i).size()) {
                    weekXTopValue.get(i).set(j, weekObj.optDouble(String.format(Locale.US, "top%d", topList[i]), -1));
                }
            }
        }
    }

    public void checkEvent(int staNumber, double revenue) {
        /*
         * staNumber 激活N天
         */

        if (!StaDefine.isEventAOn()) {
            return;
        }

        // staIndex stays -1 when staNumber is not a tracked day. That skips the day checks but not
        // the week check.
        int staIndex = -1;
        for (int i = 0; i < staTop.length; i++) {
            if (staNumber == staTop[i]) {
                staIndex = i;
                break;
            }
        }

        for (int i = 0; i < topList.length; i++) {

            // 激活日N收益Top
            if (i < dayXTopValue.size() && staIndex >= 0 && staIndex < dayXTopValue.get(i).size()) {
                checkDayEvent(revenue, i, staIndex);
            }

            // 周收益Top
            if (i < weekXTopValue.size() && weekXTopValue.get(i).size() > 0) {
                checkWeekEvent(revenue, i, 0);
            }
        }
    }

    /**
     * staNumber here is a column index into staTop. The event fires when the total reaches the
     * cell's threshold and the cell is not -1. For example, a day-1 top30 threshold of 4.0 with
     * revenue 4.2 sends "asr11asr30" and sets the cell to -1. A missing token only logs, which
     * leaves the cell armed.
     */
    private void checkDayEvent(double totalRevenue, int topIndex, int staNumber) {
        // 收益达到档位值且该档位尚未触发（不为-1）时发送事件，发送后置为-1
        if (totalRevenue >= dayXTopValue.get(topIndex).get(staNumber)
                 && dayXTopValue.get(topIndex).get(staNumber) != -1) {
            String eventName = String.format(Locale.US, "asr1%dasr%d", staTop[staNumber], topList[topIndex]);
            String eventToken = Util.getMetaData("com.melteno.adjust.event." + eventName);
            if (!TextUtils.isEmpty(eventToken)) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.w("TopRevenueEvent", "sendEvent: " + eventName +
                            " topValue " + dayXTopValue.get(topIndex).get(staNumber) +
                            " totalRevenue " + totalRevenue);
                }
                UnityAdjust.adjustTrackEvent(eventToken);
                dayXTopValue.get(topIndex).set(staNumber, -1d);
                hasUpdate = true;
            } else {
                Log.e("TopRevenueEvent", eventName + " no config");
            }
        }
    }

    /**
     * Same rule as checkDayEvent, applied to the week table. With staWeekTop[0] = 1 and tier 5,
     * the event name is "awr11awr5".
     */
    private void checkWeekEvent(double totalRevenue, int topIndex, int staNumber) {
        // 收益达到档位值且该档位尚未触发（不为-1）时发送事件，发送后置为-1
        if (totalRevenue >= weekXTopValue.get(topIndex).get(staNumber)
                && weekXTopValue.get(topIndex).get(staNumber) != -1) {

            String eventName = String.format(Locale.US, "awr1%dawr%d", staWeekTop[staNumber], topList[topIndex]);
            String eventToken = Util.getMetaData("com.melteno.adjust.event." + eventName);
            if (!TextUtils.isEmpty(eventToken)) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.w("TopRevenueEvent", "sendEvent: " + eventName +
                            " topValue " + weekXTopValue.get(topIndex).get(staNumber) +
                            " totalRevenue " + totalRevenue);
                }
                UnityAdjust.adjustTrackEvent(eventToken);
                weekXTopValue.get(topIndex).set(staNumber, -1d);
                hasUpdate = true;
            } else {
                Log.e("TopRevenueEvent", eventName + " no config");
            }
        }
    }

    /**
     * Copies the tables into the cached JSON for the current country so that fired markers survive
     * restarts. hasUpdate is cleared first, so if there is no cache, no parsable JSON, no country
     * code or no country object, this save is dropped until another event fires.
     */
    public void updateTopList() {
        if (!hasUpdate) {
            return;
        }
        hasUpdate = false;

        String topStr = UserPrefs.getStringForKey(kRevenues_topList, "");
        if (TextUtils.isEmpty(topStr)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(topStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }

        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        JSONObject dataObj = jsonObject.optJSONObject(countryCode);

        if (dataObj == null) {
            return;
        }

        for (int i = 0; i < topList.length; i++) {
            // 1-N，N必须连续

            for (int j = 0; j < staTop.length; j++) {
                String day = String.format(Locale.US, "day%d", staTop[j]);
                JSONObject dayObj = dataObj.optJSONObject(day);
                try {
                    if (dayObj != null && i < dayXTopValue.size() && j < dayXTopValue.get(i).size()) {
                        String key = String.format(Locale.US, "top%d", topList[i]);
                        // Every cell of the tier is written, and fired cells are written as -1.0.
                        dayObj.put(key, dayXTopValue.get(i).get(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (int j = 0; j < staWeekTop.length; j++) {
                String week = String.format(Locale.US, "week%d", staWeekTop[j]);
                JSONObject weekObj = dataObj.optJSONObject(week);
                String key = String.format(Locale.US, "top%d", topList[i]);
                try {
                    if (weekObj != null && i < weekXTopValue.size() && j < weekXTopValue.get(i).size()) {
                        weekObj.put(key, weekXTopValue.get(i).get(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        UserPrefs.setStringForKey(kRevenues_topList, jsonObject.toString());
    }


    /**
     * Null or empty input is stored as an empty code, which makes deserialize() and updateTopList
     * skip their work.
     */
    public void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            BuyTop.countryCode = countryCode;
        } else {
            BuyTop.countryCode = "";
        }
    }

    @Override
    public void onCacheData(DGAdJson ad) {

    }

    @Override
    public void onJsonResponse(DGAdJson ad, String error) {
        // Only an error-free response for this loader is used. A null parsed object leaves the
        // cache and the fetch flag unchanged.
        if (ad == revenueTopConfig && error == null) {
            jsonData = revenueTopConfig.getJsonObject();

            if (jsonData != null) {
                UserPrefs.setStringForKey(kRevenues_topList, jsonData.toString());
                StaDefine.setS3RequestSuccess(true);
                deserialize();
            }
        }
    }

    @Override
    public String getAssetsData(DGAdJson ad, Context context) {
        return null;
    }
}
