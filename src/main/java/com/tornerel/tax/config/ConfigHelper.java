/*
 * Helpers the SDK shares: an Open Measurement ad session for a web view creative, the JSON headers
 * and report data for requests, a byte-state stream cipher that decrypts cached config,
 * null-tolerant JSON readers, and device metrics. Several metric getters catch failures and fall
 * back to an empty string or zero, so their callers get a value rather than an exception.
 */
package com.tornerel.tax.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;

import com.iab.omid.library.taurusx.Omid;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.AdSessionConfiguration;
import com.iab.omid.library.taurusx.adsession.AdSessionContext;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.ImpressionType;
import com.iab.omid.library.taurusx.adsession.Owner;
import com.iab.omid.library.taurusx.adsession.Partner;
import com.tornerel.tax.proxy.cache.storage.SourceInfoStorage;
import com.tornerel.tax.report.model.ReportBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** JSON helpers, the OM session factory, the config cache cipher, request headers and device metrics. */
public class ConfigHelper {
    public static final String PARTNER_NAME = "Tornerel";
    public static final String PARTNER_VERSION = "1.1.5";

    /** An OM ad session for a creative, or null when measurement is off for the ad. */
    public static AdSession createAdSession(Context context, WebView webView, CreativeType type, boolean enabled) {
        // Null when measurement is disabled or there is no context, so callers must handle a
        // missing session.
        if (!enabled || context == null) {
            return null;
        }
        // OM SDK activation comes before the partner and session are created.
        Omid.activate(context);
        Partner partner = Partner.createPartner(PARTNER_NAME, PARTNER_VERSION);
        AdSessionContext sessionContext = AdSessionContext.createJavascriptAdSessionContext(partner, webView, null, null);
        // Only video creatives get a native owner for media events; other types have none.
        Owner mediaOwner = type == CreativeType.VIDEO ? Owner.NATIVE : Owner.NONE;
        // Impressions are owned natively and counted on viewability; the final false leaves
        // verification scripts unisolated.
        AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(type,
                ImpressionType.VIEWABLE, Owner.NATIVE, mediaOwner, false);
        return AdSession.createAdSession(configuration, sessionContext);
    }

    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    public static ReportBuilder.ReportData buildReportData(Context context, String appId, String eventType) {
        ReportBuilder.ReportData data = new ReportBuilder.ReportData();
        data.appId = appId;
        data.eventType = eventType;
        return data;
    }

    /** The keyed state of the config cache's stream cipher. */
    public static int[] prepareKey(byte[] key) {
        // Starts as the identity permutation of 0 to 255.
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        // An empty key would divide by zero in i % key.length, so the unshuffled state is
        // returned.
        if (key.length == 0) {
            return state;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes are masked to 0 to 255 so negative Java bytes add correctly; for example
            // byte -1 adds 255.
            j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        return state;
    }

    public static byte[] mix(int[] keyState, byte[] data) {
        // Cloned so one prepared key can be reused across calls without carrying state between
        // them.
        int[] state = keyState.clone();
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            // XOR with the keystream, so the same call both encrypts and decrypts, and the output
            // is always as long as the input.
            out[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return out;
    }

    public static String toStr(byte[] data) {
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decryptConfig(String key, String data) {
        // The key string becomes bytes in the platform charset, the Base64-decoded data goes
        // through the cipher, and the result is read as UTF-8; malformed Base64 throws
        // IllegalArgumentException.
        return new String(mix(prepareKey(key.getBytes()), Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public static List<String> getStringList(JSONArray array) {
        // Null stays null rather than becoming an empty list, so a missing array can be told from
        // an empty one.
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optString returns an empty string for missing entries and the string form of any
            // non-string value.
            list.add(array.optString(i));
        }
        return list;
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static String getString(JSONObject object, String key) {
        // A missing object gives "" rather than null, like optString's default for a missing key.
        return object == null ? "" : object.optString(key);
    }

    public static SourceInfoStorage PreferenceStore(Context context) {
        return new SourceInfoStorage(context);
    }

    public static String getDeviceIdentifier(Context context) {
        try {
            // The lookup can still return null when the setting is absent; only an exception maps
            // to "".
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /** 1 phone, 2 tablet. */
    public static int getDeviceClass(Context context) {
        // 600dp smallest width separates the classes; for example 411dp gives 1 and 800dp gives 2.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /** 1 low (under 2 GB of memory), 2 middle, 3 high (6 GB and more). */
    public static int getDeviceLevel(Context context) {
        // Integer division truncates, so 5.8 GB of memory counts as 5 and lands in the middle
        // level; a failed lookup gives 0 and the low level.
        long gb = getMemoryInfo(context) / (1024L * 1024L * 1024L);
        return gb < 2 ? 1 : gb < 6 ? 2 : 3;
    }

    /** Total bytes of the data partition. */
    public static long getStorageInfo(Context context) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Total bytes of memory. */
    public static long getMemoryInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Battery level in percent, or -1. */
    public static int getBatteryInfo(Context context) {
        // A null receiver only returns the sticky battery broadcast and registers nothing.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example level 45 of scale 50 gives 90; missing extras or a zero scale give -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static String getInstallSource(Context context) {
        try {
            // The installer name is null when none is recorded, which maps to "".
            String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return source == null ? "" : source;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName itself may be null; only a lookup failure gives "".
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCpuInfo(Context context) {
        // The first ABI in the list is the device's preferred one.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
