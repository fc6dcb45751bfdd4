/*
 * Fires one-off revenue events when a running total reaches fixed multiples of a standard revenue
 * value, and remembers across restarts which multiples have already fired. init loads the saved
 * multiples list and the standard value from UserPrefs. setStdRevenues replaces the standard value
 * from a config object. checkEvent compares the total against each multiple and marks each sent
 * one with -1. updateMultiplesList writes the array back only when checkEvent has set the shared
 * hasUpdate flag.
 */
package com.zenbevio.melteno.sta;

import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.Util;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Description : 倍数计费
 */
public class BuyMultiples {

    /**
     * These are thresholds expressed as multiples of stdRevenues, and init may overwrite them from
     * prefs. A value of -1 marks a multiple whose event was already sent.
     */
    private static final double[] multiplesArr = new double[]{2, 2.2, 2.4, 2.6, 2.8, 3, 3.3, 3.6, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static final String kStaRevenue = "multiples_stdRevenue";
    public static final String kMultiples_list = "multiples_list";

    private static boolean hasUpdate = false;
    private static double stdRevenues = 0;  /*拉S3标准值*/

    private static BuyMultiples instance;

    public static BuyMultiples getInstance() {
        if (instance == null) {
            instance = new BuyMultiples();
        }
        return instance;
    }

    public void init() {
        String listStr = UserPrefs.getStringForKey(kMultiples_list, "");

        stdRevenues = UserPrefs.getDoubleForKey(kStaRevenue, 0);

        if (TextUtils.isEmpty(listStr)) {
            StringBuilder builder = new StringBuilder();
            for (double multiples:
                 multiplesArr) {
                builder.append(multiples);
                builder.append(",");
            }

            UserPrefs.setStringForKey(kMultiples_list, builder.toString());
        } else {
            // A stored string such as "2.0,2.2," splits into two items, because split drops the
            // trailing empty entry. Extra items beyond the array length are ignored, and positions
            // with no stored item keep their defaults.
            String[] list = listStr.split(",");
            for (int i = 0; i < list.length; i++) {
                if (i < multiplesArr.length) {
                    multiplesArr[i] = Double.parseDouble(list[i]);
                }
            }
        }
    }

    public void updateMultiplesList() {

        // Skips the write when no event has fired since the last save.
        if (!hasUpdate) {
            return;
        }

        hasUpdate = false;
        StringBuilder builder = new StringBuilder();
        for (double multiples:
                multiplesArr) {
            builder.append(multiples);
            builder.append(",");
        }

        UserPrefs.setStringForKey(kMultiples_list, builder.toString());
    }

    public void setStdRevenues(JSONObject jsonObject) {
        JSONObject arpuObj = null;
        if (jsonObject != null) { arpuObj = jsonObject.optJSONObject("arpu"); }
        if (arpuObj != null) {
            // A missing or zero "value" keeps the previous standard. For example, a stored 1.5
            // stays 1.5 when the config sends 0.
            double arpuValue = arpuObj.optDouble("value", 0) == 0 ? BuyMultiples.stdRevenues : arpuObj.optDouble("value", 0);
            stdRevenues = arpuValue; /*拿到服务器默认的ARPU*/
            UserPrefs.setDoubleForKey(kStaRevenue, stdRevenues);
        }
    }

    // 类型A
    public void checkEvent(double totalRevenue) {

        if (!StaDefine.isEventAOn()) {
            return;
        }

        if (stdRevenues <= 0) {
            return;
        }

        for (int i = 0; i < multiplesArr.length; i++) {
            double multiples = multiplesArr[i];
            if (multiples <= 0) {
                continue;
            }
            // Example: with stdRevenues 1.0 and totalRevenue 2.5, the multiples 2, 2.2 and 2.4
            // pass and 2.6 does not. Only entries whose send succeeded are set to -1, so an event
            // with no configured token is tried again on later calls.
            if (totalRevenue >= stdRevenues * multiples) {
                if (sendEvent(createEventName(multiples))) {
                    multiplesArr[i] = -1;
                    hasUpdate = true;
                }
            }
        }
    }

    private boolean sendEvent(String eventContent) {
        // The token is read from app meta-data keyed by the event name. An empty token counts as a
        // failure, which leaves the multiple armed.
        String eventToken = Util.getMetaData("com.melteno.adjust.event." + eventContent);
        if (!TextUtils.isEmpty(eventToken)) {
            UnityAdjust.adjustTrackEvent(eventToken);
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("BuyMultiples", "sendEvent: " + eventContent);
            }
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventDidSend(eventContent);
            }
            return true;
        } else {
            Log.e("BuyMultiples", "未配置: " + eventContent);
            if (UnitySta.getEventListener() != null) {
                UnitySta.getEventListener().onEventSendDidFail(eventContent, "this event token is null");
            }
            return false;
        }
    }

    private String createEventName(double multiples) {
        // Keeps one decimal digit by truncation. For example, 5 becomes 50 and yields "aj5", while
        // 2.5 becomes 25 and yields "aj2a5".
        int m = (int) (multiples * 10);
        int m1 = m / 10;
        int m2 = m % 10;
        if (m2 == 0) {
            return String.format(Locale.US, "aj%d", m1);
        } else {
            return String.format(Locale.US, "aj%da%d", m1, m2);
        }
    }
}
