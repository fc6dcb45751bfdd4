/*
 * Reports ad-count thresholds as analytics events per tracking group (A, B, C) and per day number,
 * removing each threshold once it is reported. init loads per-day threshold tables from UserPrefs
 * into DayXAd arrays, seeding them from the built-in JSON on first open. checkEvent takes each
 * enabled group through the days up to UnitySta.getAppTotalDays(). It sends an event through
 * sendEvent for every threshold the given counts meet and keeps only the unmet ones. sendEvent
 * sets hasUpdate, and updateNewAdEventData saves the reduced tables only when that flag is set, so
 * saved tables no longer hold reported thresholds.
 */
package com.zenbevio.melteno.sta;

import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.Util;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAdCount {
    public static final String EVENT_NAME_PASSWORD = "1";
    private static BuyAdCount instance = null;

    private BuyAdCount() {

    }

    /**
     * Created on the first call; init must run before checkEvent, because the DayXAd arrays stay
     * null until then and updateDayAds skips null days.
     */
    public static BuyAdCount getInstance() {
        if (instance == null) {
            instance = new BuyAdCount();
        }

        return instance;
    }

    /**
     * Remaining thresholds for one day of one group, one list per ad-count kind. Each list is
     * expected in ascending order, since resetData stops at the first threshold above the current
     * count.
     */
    public static class DayXAd {
        private ArrayList<Integer> hads;
        private ArrayList<Integer> afads;
        private ArrayList<Integer> hafads;
        private ArrayList<Integer> nads;

        public DayXAd() {
            hads = new ArrayList<>();
            afads = new ArrayList<>();
            hafads = new ArrayList<>();
            nads = new ArrayList<>();
        }

        public ArrayList<Integer> getHads() {
            return hads;
        }

        public void setHads(ArrayList<Integer> hads) {
            // Clears the list currently held before swapping in the new one, so the argument must
            // be a different list object: passing back the list from getHads would leave it empty.
            // resetData and jsonArrToIntArr always return fresh lists.
            this.hads.clear();
            this.hads = hads;
        }

        public ArrayList<Integer> getAfads() {
            return afads;
        }

        public void setAfads(ArrayList<Integer> afads) {
            this.afads.clear();
            this.afads = afads;
        }

        public ArrayList<Integer> getHafads() {
            return hafads;
        }

        public void setHafads(ArrayList<Integer> hafads) {
            this.hafads.clear();
            this.hafads = hafads;
        }

        public ArrayList<Integer> getNads() {
            return nads;
        }

        public void setNads(ArrayList<Integer> nads) {
            this.nads.clear();
            this.nads = nads;
        }
    }

    /** 存储事件数据的key */
    public static final String kNewAdEvent = "new_adEvent_Data";

    /** 探测的天数 */
    public static final int[] staDaysA = new int[] {1, 2, 3, 4, 5};
    /**
     * Index i in each of these arrays pairs with index i of the matching DayXAd array and with the
     * key "day" + staDays[i] in the stored JSON.
     */
    public static final int[] staDaysB = new int[] {1, 2, 3, 4, 5};
    public static final int[] staDaysC = new int[] {1, 2};

    /** 更新标志位，表示是否发生了改变 */
    private boolean hasUpdate = false;

    /** A类别每天的数据 */
    private DayXAd[] eventADaysAds = new DayXAd[staDaysA.length];
    /** B类别每天的数据 */
    private DayXAd[] eventBDaysAds = new DayXAd[staDaysB.length];
    /** C类别每天的数据 */
    private DayXAd[] eventCDaysAds = new DayXAd[staDaysC.length];

    /** 默认的事件配置数据 */
    private static String adShowABCData = "{" +
            "  \"event_A\":{" +
            "    \"day1\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"afad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,38,40,42,44,46,48,50]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,32,34,36,38,40,42,44,46,48,50,52,54,56,58,60]" +
            "    }," +
            "    \"day2\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
            "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
            "    }," +
            "    \"day3\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15]" +
            "    }," +
            "    \"day4\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }," +
            "    \"day5\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }" +
            "  }," +
            "  \"event_B\":{" +
            "    \"day1\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"afad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]" +
            "    }," +
            "    \"day2\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
            "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
            "    }," +
            "    \"day3\":{" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15]" +
            "    }," +
            "    \"day4\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }," +
            "    \"day5\":{" +
            "      \"had\":[]," +
            "      \"afad\":[]," +
            "      \"hafad\":[]" +
            "    }" +
            "  }," +
            "  \"event_C\":{" +
            "    \"day1\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"afad\":[15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45]," +
            "      \"hafad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35]" +
            "    }," +
            "    \"day2\": {" +
            "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
            "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
            "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
            "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
            "    }" +
            "  }" +
            "}";

    public void init() {

        // On first open the built-in tables are saved as the starting state. Later launches load
        // the saved state, and setAdShowABCData ignores an empty string, so with nothing saved the
        // built-in tables are used.
        if (UnitySta.isFirstOpen()) {
            UserPrefs.setStringForKey(kNewAdEvent, getAdShowABCData());
        } else {
            setAdShowABCData(UserPrefs.getStringForKey(kNewAdEvent, ""));
        }
        JSONObject json = null;
        try {
            json = new JSONObject(getAdShowABCData());
        } catch (JSONException e) {
            if (AppContext.getInstance().isEnableLog()) {
                e.printStackTrace();
            } else {
                Log.e("NewAdEvent", "NewAdEvent init fail");
            }
        }
        // On a parse failure the day arrays stay null, so later checkEvent calls report nothing
        // and updateJson writes empty groups.
        if (json == null) {
            return;
        }

        // A missing group makes optJSONObject return null, and jsonToDayXAd then fills no days for
        // it.
        JSONObject eventAObj = json.optJSONObject("event_A");
        JSONObject eventBObj = json.optJSONObject("event_B");
        JSONObject eventCObj = json.optJSONObject("event_C");

        jsonToDayXAd(eventAObj, StaDefine.EventType.A, staDaysA);
        jsonToDayXAd(eventBObj, StaDefine.EventType.B, staDaysB);
        jsonToDayXAd(eventCObj, StaDefine.EventType.C, staDaysC);
    }

    public JSONObject updateJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_A", eventToJson(StaDefine.EventType.A));
            json.put("event_B", eventToJson(StaDefine.EventType.B));
            json.put("event_C", eventToJson(StaDefine.EventType.C));
        } catch (JSONException e) {
            if (AppContext.getInstance().isEnableLog()) {
                e.printStackTrace();
            } else {
                com.melteno.common.Log.e("updateJson fail");
            }
        }

        // Serializing clears the dirty flag, so a caller that saves this JSON leaves the in-memory
        // tables and the saved copy in step.
        hasUpdate = false;

        return json;
    }

    /**
     * had, nad and afad are current ad counts; each enabled group checks them against its
     * thresholds for every day reached so far.
     */
    public void checkEvent(int had, int nad, int afad) {
        if (StaDefine.isEventAOn()) {
            sendEventA(had, nad, afad);
        }
        if (StaDefine.isEventBOn()) {
            sendEventB(had, nad, afad);
        }
        if (StaDefine.isEventCOn()) {
            sendEventC(had, nad, afad);
        }
    }


    /**
     * 参数天为 1~5 的每天
     */
    private void sendEventA(int had, int nad, int afad) {
        // Days run in ascending order and the loop stops at the first day beyond the app's total
        // days. So on total day 3 the same counts are checked against the tables for days 1, 2 and
        // 3, while days 4 and 5 stay untouched.
        for (int i = 0; i < staDaysA.length; i++) {
            if (staDaysA[i] > UnitySta.getAppTotalDays()) {
                break;
            }

            updateDayAds(eventADaysAds[i], staDaysA[i], had, nad, afad, StaDefine.EventType.A);
        }
    }


    private void sendEventB(int had, int nad, int afad) {
        for (int i = 0; i < staDaysB.length; i++) {
            if (staDaysB[i] > UnitySta.getAppTotalDays()) {
                break;
            }

            updateDayAds(eventBDaysAds[i], staDaysB[i], had, nad, afad, StaDefine.EventType.B);
        }
    }

    private void sendEventC(int had, int nad, int afad) {
        for (int i = 0; i < staDaysC.length; i++) {
            if (staDaysC[i] > UnitySta.getAppTotalDays()) {
                break;
            }

            updateDayAds(eventCDaysAds[i], staDaysC[i], had, nad, afad, StaDefine.EventType.C);
        }
    }

    /**
     * 上报已达到的阈值事件，返回剩余未上报的阈值
     */
    private ArrayList<Integer> resetData(ArrayList<Integer> pad, int dataCurrent, int days,
                                         StaDefine.EventType eventType, StaDefine.AdType adType) {
        // Works on a copy so removals do not disturb the loop over pad; the copy, holding only the
        // unmet thresholds, becomes the day's new list.
        ArrayList<Integer> volume = new ArrayList<>(pad);

        String eventValue = "";
        String type2 = EVENT_NAME_PASSWORD;
        String day = "" + dataCurrent;
        String type1 = "";

        if (eventType == StaDefine.EventType.A) {
            eventValue = "a";
        }
        if (eventType == StaDefine.EventType.B) {
            eventValue = "b";
        }
        if (eventType == StaDefine.EventType.C) {
            eventValue = "c";
        }

        if (adType == StaDefine.AdType.HAD) {
            type1 = "ga";
        }
        if (adType == StaDefine.AdType.AFAD) {
            type1 = "rf";
        }
        if (adType == StaDefine.AdType.HAFAD) {
            type1 = "mf";
        }
        if (adType == StaDefine.AdType.NAD) {
            type1 = "za";
        }

        // Event name is group letter, ad-kind code, EVENT_NAME_PASSWORD, day number, group letter
        // and ad-kind code, with the threshold appended below. Example: group A, HAD, day 1,
        // threshold 3 gives "a"+"ga"+"1"+"1"+"a"+"ga"+"3" = "aga11aga3".
        String str = eventValue + type1 + type2 + day + eventValue + type1;

        for (int i = 0; i < pad.size(); i++) {
            // A threshold is met when count >= threshold, and the break relies on ascending order.
            // Example: pad [5,6,7] with count 6 sends for 5 and 6 and returns [7]; count 4 sends
            // nothing and returns [5,6,7].
            if (days >= pad.get(i)) {
                String eventStr = str + String.valueOf(pad.get(i));
                sendEvent(eventStr);

                // indexOf removes only the first equal value, so a repeated threshold is sent and
                // removed once per occurrence.
                int index = volume.indexOf(pad.get(i));
                if (index != -1) {
                    volume.remove(index);
                }
            } else {
                break;
            }
        }

        return volume;
    }

    /**
     * 根据类型，从数组中拿值
     */
    private void updateDayAds(DayXAd dayXAd, int dataCurrent, int days, int days1,
                              int days2, StaDefine.EventType eventType) {
        if (dayXAd == null) {
            return;
        }

        // As called from the send methods, days is the had count, days1 the nad count and days2
        // the afad count; dataCurrent is the day number used in the event name.
        dayXAd.setHads(resetData(dayXAd.getHads(), dataCurrent, days, eventType, StaDefine.AdType.HAD));
        dayXAd.setNads(resetData(dayXAd.getNads(), dataCurrent, days1, eventType, StaDefine.AdType.NAD));
        dayXAd.setAfads(resetData(dayXAd.getAfads(), dataCurrent, days2, eventType, StaDefine.AdType.AFAD));

        // hafad thresholds are compared with the afad count, and only when had is above 0; with
        // had = 0 they stay pending whatever afad is.
        if (days > 0) {
            dayXAd.setHafads(resetData(dayXAd.getHafads(), dataCurrent, days2, eventType, StaDefine.AdType.HAFAD));
        }
    }

    /**
     * Marks the data dirty first. The caller removes the threshold whatever happens here, so an
     * event with no Adjust token is not retried. UnityFirebase.logEvent is always called, but
     * Adjust is called only when meta-data "com.melteno.adjust.event.<name>" holds a token.
     */
    private void sendEvent(String eventValue) {
        hasUpdate = true;
        UnityFirebase.logEvent(eventValue, null);
        String token = Util.getMetaData("com.melteno.adjust.event." + eventValue);
        if (!TextUtils.isEmpty(token)) {
            UnityAdjust.adjustTrackEvent(token);
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("NewAdEvent", "已发送事件: " + eventValue);
            }
            // onEventDidSend fires only when a token was found; otherwise onEventSendDidFail
            // receives the event name and a fixed message, and either way nothing happens when no
            // listener is set.
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventDidSend(eventValue);
            }
        } else {
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("NewAdEvent", "已删除事件: " + eventValue);
            }
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventSendDidFail(eventValue, "this event token is null");
            }
        }
    }

    /**
     * json数组转为int列表
     */
    public ArrayList<Integer> jsonArrToIntArr(JSONArray json) {
        // A missing array, as with nad under day4 and day5 of the built-in data, becomes an empty
        // list, so that kind has no thresholds for the day.
        if (json == null) {
            return new ArrayList<>();
        }

        ArrayList<Integer> ints = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            try {
                // An element getInt cannot convert is logged and skipped; the other elements are
                // still kept.
                ints.add(json.getInt(i));
            } catch (JSONException e) {
                if (AppContext.getInstance().isEnableLog()) {
                    e.printStackTrace();
                } else {
                    com.melteno.common.Log.e("jsonArrToIntArr fail");
                }
            }
        }

        return ints;
    }

    /**
     * json转DayXAd
     */
    private void jsonToDayXAd(JSONObject eventObj, StaDefine.EventType eventType, int[] days) {
        if (eventObj != null) {
            // Loops over the object's key count and pairs index i with days[i]. An absent day key
            // yields an empty DayXAd rather than null, and the length checks keep i inside the
            // group's array.
            for (int i = 0; i < eventObj.length(); i++) {
                JSONObject dayObj = eventObj.optJSONObject("day" + days[i]);
                DayXAd dayAd = new DayXAd();
                if (dayObj != null) {
                    dayAd.setHads(jsonArrToIntArr(dayObj.optJSONArray("had")));
                    dayAd.setAfads(jsonArrToIntArr(dayObj.optJSONArray("afad")));
                    dayAd.setHafads(jsonArrToIntArr(dayObj.optJSONArray("hafad")));
                    dayAd.setNads(jsonArrToIntArr(dayObj.optJSONArray("nad")));
                }

                if (eventType == StaDefine.EventType.A && i < eventADaysAds.length) {
                    eventADaysAds[i] = dayAd;
                }
                if (eventType == StaDefine.EventType.B && i < eventBDaysAds.length) {
                    eventBDaysAds[i] = dayAd;
                }
                if (eventType == StaDefine.EventType.C && i < eventCDaysAds.length) {
                    eventCDaysAds[i] = dayAd;
                }
            }
        }
    }

    private JSONObject eventToJson(StaDefine.EventType eventType) {
        JSONObject json = null;
        if (eventType == StaDefine.EventType.A) {
            json = dayXAdToJson(eventADaysAds, staDaysA);
        } else if (eventType == StaDefine.EventType.B) {
            json = dayXAdToJson(eventBDaysAds, staDaysB);
        } else if (eventType == StaDefine.EventType.C) {
            json = dayXAdToJson(eventCDaysAds, staDaysC);
        }
        return json;
    }

    /**
     * DayXAd转json
     */
    private JSONObject dayXAdToJson(DayXAd[] dayXAdsArr, int[] days) {
        JSONObject json = new JSONObject();

        // Null days, left when init did not fill them, are omitted, so the written JSON then lacks
        // those day keys.
        for (int i = 0; i < dayXAdsArr.length; ++i) {
            /** add all Day json */
            if (dayXAdsArr[i] != null) {
                JSONObject dayObj = new JSONObject();
                try {
                    dayObj.put("had", new JSONArray(dayXAdsArr[i].getHads()));
                    dayObj.put("afad", new JSONArray(dayXAdsArr[i].getAfads()));
                    dayObj.put("hafad", new JSONArray(dayXAdsArr[i].getHafads()));
                    dayObj.put("nad", new JSONArray(dayXAdsArr[i].getNads()));

                    // The day key is added only after all four arrays are put; if a put throws,
                    // that day is logged and left out.
                    json.put("day" + days[i], dayObj);
                } catch (JSONException e) {
                    if (AppContext.getInstance().isEnableLog()) {
                        e.printStackTrace();
                    } else {
                        com.melteno.common.Log.e("dayXAdToJson fail");
                    }
                }

            }
        }

        return json;
    }

    public boolean isUpdated() {
        return hasUpdate;
    }

    /** 数据有更新时保存到本地 */
    public void updateNewAdEventData() {
        // Writes only after sendEvent has set the flag, and updateJson clears it, so repeated
        // calls without new events do not rewrite the prefs.
        if (isUpdated()) {
            UserPrefs.setStringForKey(kNewAdEvent, updateJson().toString());
        }
    }

    public static String getAdShowABCData() {
        return adShowABCData;
    }

    public static void setAdShowABCData(String adShowABCJson) {
        // Null or empty input is ignored and the previous tables are kept.
        if (!TextUtils.isEmpty(adShowABCJson)) {
            adShowABCData = adShowABCJson;
        }
    }
}
