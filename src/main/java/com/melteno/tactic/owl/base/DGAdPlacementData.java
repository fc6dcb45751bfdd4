package com.melteno.tactic.owl.base;

import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.base.internal.DGAdPriority;
import com.melteno.tactic.owl.base.util.DGAdConfig;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One placement block of the ecpm config (or its "subs" block): the platforms with their SDK
 * info, the options, the priorities of the current country, the bidding platforms and the
 * per-grade floor prices ("strategies": {"high", "middle", "low"}).
 */
public class DGAdPlacementData {

    private JSONObject mPlatforms;
    private Option mOption;
    private DGAdPriority[] mPriorities;
    private JSONArray mBids;
    private JSONObject mStrategies;
    private boolean mIsSubs;

    public static DGAdPlacementData build(JSONObject json, DGAdType adType, boolean isSubs) {
        DGAdPlacementData data = new DGAdPlacementData();
        data.mIsSubs = isSubs;
        JSONObject platforms = json.optJSONObject(DGAdConfig.PLACEMENT_PLATFORMS);
        data.mPlatforms = platforms != null ? platforms : new JSONObject();
        JSONObject options = json.optJSONObject(DGAdConfig.PLACEMENT_OPTIONS);
        data.mOption = new Option(options != null ? options : new JSONObject());
        JSONArray bids = json.optJSONArray(DGAdConfig.PLACEMENT_BIDDING);
        data.mBids = bids != null ? bids : new JSONArray();
        JSONObject strategies = json.optJSONObject(DGAdConfig.PLACEMENT_STRATEGIES);
        data.mStrategies = strategies != null ? strategies : new JSONObject();
        if (json.optJSONObject(DGAdConfig.PLACEMENT_COUNTRIES) != null) {
            String country = DataTransferStation.getSettings().getCountryCode().toLowerCase(Locale.US);
            data.mPriorities = DGAdConfig.toPriorities(DGAdConfig.getCountryPlatforms(json, country), adType);
        } else {
            data.mPriorities = new DGAdPriority[0];
        }
        return data;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public JSONObject getPlatforms() {
        return mPlatforms;
    }

    /**
     * A fresh map each call, so the caller may add keys (such as the bid payload) to it.
     */
    public Map<String, Object> getPlatformInfo(String platformId) {
        JSONObject info = mPlatforms.optJSONObject(platformId);
        return info != null ? DGAdUtils.jsonToMap(info) : null;
    }

    public Option getOption() {
        return mOption;
    }

    public DGAdPriority[] getPriorities() {
        return mPriorities;
    }

    public boolean hasBidding() {
        return mBids.length() > 0;
    }

    public boolean isBidding(String platformId) {
        for (int i = 0; i < mBids.length(); i++) {
            if (platformId.equals(mBids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The platform key whose info holds the given SDK unit id as one of its values, or null.
     */
    public String getPlatformId(String networkUnitId) {
        if (networkUnitId == null) {
            return null;
        }
        Iterator<String> keys = mPlatforms.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject info = mPlatforms.optJSONObject(key);
            if (info == null) {
                continue;
            }
            Iterator<String> fields = info.keys();
            while (fields.hasNext()) {
                if (networkUnitId.equals(info.optString(fields.next()))) {
                    return key;
                }
            }
        }
        return null;
    }

    public double getPrice(String platformId) {
        for (DGAdPriority priority : mPriorities) {
            if (priority.getPlatformId().equals(platformId)) {
                return priority.getEcpm();
            }
        }
        return 0.0;
    }

    public double getFloorPrice(DGAdGrade grade) {
        return mStrategies.optDouble(grade.name().toLowerCase(Locale.US), 0.0);
    }

    /**
     * High when the price reaches the High floor, Middle when it reaches the Middle floor, else
     * Low (the rule Supports.getGrade applies to MAX ads).
     */
    public DGAdGrade gradeForPrice(double price) {
        if (price >= getFloorPrice(DGAdGrade.High)) {
            return DGAdGrade.High;
        }
        if (price >= getFloorPrice(DGAdGrade.Middle)) {
            return DGAdGrade.Middle;
        }
        return DGAdGrade.Low;
    }

    /**
     * The placement "options". Times in the JSON are in seconds unless the key says ms.
     */
    public static class Option {
        private static final long[] DEF_RETRY_SECS = {5, 10, 20, 40, 60};
        private final JSONObject mJson;

        Option(JSONObject json) {
            mJson = json;
        }

        public long getRefreshInterval() {
            return mJson.optLong("refresh_time", 0) * 1000;
        }

        public long getSubsLimitSecs() {
            return mJson.optLong("subs_limit_secs", 0);
        }

        public int getSubsMaxPresents() {
            return mJson.optInt("subs_max_presents", 0);
        }

        public double getSubsDiscount() {
            return mJson.optDouble("subs_discount", 1.0);
        }

        public long getLaunchDelay() {
            return mJson.optLong("launch_delay_ms", 0);
        }

        public long getSchedualInterval() {
            return mJson.optLong("schedule_interval_ms", 0);
        }

        public long getFrozenReqNums() {
            return mJson.optLong("freeze_reqs", 0);
        }

        public long getFrozenMs() {
            return mJson.optLong("freeze_secs", 0) * 1000;
        }

        /**
         * Wait before a platform is asked again after its n-th failure in a row (n from 1); the
         * last interval repeats.
         */
        public long getRetryMs(int failures) {
            JSONArray array = mJson.optJSONArray("retry_secs");
            int count = array != null && array.length() > 0 ? array.length() : DEF_RETRY_SECS.length;
            int i = Math.max(0, Math.min(failures, count) - 1);
            long secs = array != null && array.length() > 0 ? array.optLong(i) : DEF_RETRY_SECS[i];
            return secs * 1000;
        }
    }
}
