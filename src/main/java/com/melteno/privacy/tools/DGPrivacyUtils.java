/*
 * Static helpers shared by the privacy code: a weakly held context, preference storage of the
 * consent state, a country lookup, manifest meta-data reads, JSON conversion, and small UI,
 * notification, version and hashing utilities. setContext has to run first, because the
 * preferences, meta-data and Activity lookups go through getContext and fall back to null or
 * defaults when no context is held or it has been collected. The consent state is one int under
 * one key in one preferences file: getGDPRConsent reads it, setGDPRConsent writes it and mirrors
 * AGREE into DGPrivacySettings, and needConsent combines it with the country list.
 */
package com.melteno.privacy.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;

import com.melteno.googlead.common.model.DGPrivacySettings;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGPrivacyUtils {

    /**
     * SharedPreferences kPreferences
     */
    private static final String kPreferences = "DGAd_Preferences";
    /**
     * SharedPreferences kGDPR
     */
    private static final String kGDPR = "DGAd_GDPR";
    /**
     * Created on the first getHandler call and bound to the main Looper, so posted work runs on
     * the UI thread.
     */
    private static Handler mHandler = null;
    /**
     * Held weakly so this class does not keep an Activity alive; once the context is collected,
     * getContext returns null.
     */
    private static WeakReference<Context> mCtx = null;
    private static WeakReference<View> mContentView = null;
    private static RelativeLayout mAdParentLayout = null;
    private static Point mAdParentSize = null;
    /**
     * Empty means not yet known: getCountryCode fills it from the default Locale on first use, and
     * setCountryCode overrides it with any non-empty value.
     */
    private static String sCountryCode = "";

    public static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static Context getContext() {
        return null != mCtx ? mCtx.get() : null;
    }

    /**
     * Consent记录
     *
     * @return
     */
    public static SharedPreferences getSharedPreferences() {
        return getSharedPreferences(0);
    }

    public static SharedPreferences getSharedPreferences(int mode) {
        Context context = getContext();
        // Null when no context is held, which is why getGDPRConsent and setGDPRConsent check for a
        // missing store.
        return null == context ? null : context.getSharedPreferences(kPreferences, mode);
    }

    public static Activity getActivity() {
        // Returns null unless setContext was given an Activity that is still alive.
        Context ctx = getContext();
        return ctx instanceof Activity ? (Activity) ctx : null;
    }

    public static void setContext(Context ctx) {
        // Replaces any earlier context; passing null makes getContext return null from then on.
        mCtx = new WeakReference<>(ctx);
    }

    public static String getCountryCode() {
        // In debug mode a non-empty debug country wins over both the cached and the locale value,
        // and it is not cached.
        if (DgPrivacySetting.INSTANCE.isDebug() && !TextUtils.isEmpty(DgPrivacySetting.INSTANCE.getDebugCountryCode())) {
            return DgPrivacySetting.INSTANCE.getDebugCountryCode();
        }
        if (sCountryCode.isEmpty()) {
            // The locale country can itself be empty, in which case the lookup repeats on the next
            // call.
            sCountryCode = Locale.getDefault().getCountry();
        }
        return sCountryCode;
    }

    public static String getDeviceModel() {
        return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    @SuppressWarnings("unchecked")
    public static Object jsonToObject(Object value) throws JSONException {
        // Converts recursively: JSONObject.NULL becomes Java null, objects become HashMaps, arrays
        // become Lists, and any other value, such as a String or Number, is returned as is.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();

            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); ++i) {
                list.add(jsonToObject(array.get(i)));
            }

            return list;
        }
        return value;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> i = json.keys();

        while (i.hasNext()) {
            String k = i.next();

            try {
                // A key whose value fails to convert is skipped after its trace is printed, so the
                // map can hold fewer keys than the JSON.
                map.put(k, jsonToObject(json.get(k)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    public static void alert(String title, String message, String okText) {
        Activity activity = getActivity();
        // Nothing is shown without a live Activity, since the dialog is built on an Activity
        // context.
        if (null == activity) {
            return;
        }
        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> dialog.dismiss())
                .create();
        dlg.show();
    }

    public static void notify(String title, String text, int id) {

        Context context = DGPrivacyUtils.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_IMMUTABLE is added from API 31, where a PendingIntent must declare its mutability.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW),
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "Ad";

        // The vibration pattern 0, 100, 1000 means no delay, then 100 ms of vibration, then 1000
        // ms off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(new long[]{0, 100, 1000});

        if (null != title && !title.isEmpty()) {
            builder.setContentTitle(title);
        }

        String packageName = context.getPackageName();

        // Looks up a mipmap named app_icon in the app's package by name; getIdentifier returns 0
        // when no such resource exists.
        builder.setSmallIcon(context.getResources().getIdentifier("app_icon", "mipmap", packageName));

        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT < 26) {
            // On devices below API 26, which have no channels, -1 sets every default bit, so
            // sound, vibration and lights all use system defaults.
            notification.defaults = -1;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the channel must exist before notify; creating a channel with an
            // existing id is allowed, so this runs on every call.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        manager.notify(id, notification);
    }

    public static View getTopmostView(Context context, View view) {
        View activityRootView = getRootViewFromActivity(context);
        View viewRootView = getRootViewFromView(view);
        // Prefers the Activity's content view; the view's root is used only when the context is
        // not an Activity.
        return null == activityRootView ? viewRootView : activityRootView;
    }

    private static View getRootViewFromActivity(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        return decorView.findViewById(android.R.id.content);
    }

    private static View getRootViewFromView(View view) {
        if (null == view) {
            return null;
        }
        // Only logs the case: getRootView on a detached view returns the top of its own detached
        // hierarchy rather than a window root.
        if (!ViewCompat.isAttachedToWindow(view)) {
            DgPrivacyLog.INSTANCE.d("DGAd", "Attempting to call View#getRootView() on an unattached View.");
        }
        View root = view.getRootView();
        if (null == root) {
            return null;
        }
        View contentView = root.findViewById(android.R.id.content);
        if (null != contentView) {
            return contentView;
        }
        // Falls back to the raw root when it contains no content frame.
        return root;
    }

    public static int colorFromHexRGB(int argb) {
        // Alpha is dropped: e.g. 0x80FF8000 gives r=255, g=128, b=0, and Color.rgb returns that
        // color fully opaque.
        int r = (argb & 0x00FF0000) >> 16;
        int g = (argb & 0x0000FF00) >> 8;
        int b = argb & 0x000000FF;
        return Color.rgb(r, g, b);
    }

    public static Object getMetaDataObject(Context context, String _key) {
        Object value = null;
        String errorFormat = "%s not found in AndroidManifest.xml!";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A null context, an unknown package or a null metaData bundle all throw inside the
            // try, so each ends up logged with null returned.
            value = appInfo.metaData.get(_key);
        } catch (Exception ignore) {
            DgPrivacyLog.INSTANCE.d("DGAd", String.format(errorFormat, _key));
        }
        return value;
    }

    public static boolean getMetaDataBoolean(Context context, String _key) {
        return getMetaDataBoolean(context, _key, false);
    }

    public static boolean getMetaDataBoolean(Context context, String _key, boolean _default) {
        Object value = getMetaDataObject(context, _key);
        // A value of another type, such as the string "true", is ignored and the default returned,
        // though the log line is still written.
        if (value != null) {
            if (value instanceof Boolean) {
                _default = (boolean) value;
            }
            DgPrivacyLog.INSTANCE.d("DGAd", String.format("getMetaData:key=%s,value=%s", _key, _default));
        }
        return _default;
    }


    public static String getMetaData(Context context, String _key) {
        Object value = getMetaDataObject(context, _key);
        if (value != null) {
            String str = value.toString();
            DgPrivacyLog.INSTANCE.d("DGAd", String.format("getMetaData:key=%s,value=%s", _key, str));
            return str;
        }
        return null;
    }

    public static long getMetaDataLong(Context context, String _key, long defaultValue) {
        Object value = getMetaDataObject(context, _key);
        long result = defaultValue;
        // Manifest integers arrive boxed as Integer, so both boxed types are accepted; e.g.
        // android:value="30" yields 30L, while any other type keeps defaultValue.
        if (value != null && (value instanceof Long || value instanceof Integer)) {
            if (value instanceof Integer) {
                result = (int) value;
            } else
                result = (long) value;
            DgPrivacyLog.INSTANCE.d("DGAd", String.format("getMetaData:key=%s,value=%s", _key, result));
        }
        return result;
    }

    public static String getAppVersion() {
        Activity activity = getActivity();
        if (null == activity) {
            // Returns the fixed string 1.0.0 when no live Activity is held, and also on any lookup
            // error.
            return "1.0.0";
        }
        synchronized (activity) {
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (Exception err) {
                return "1.0.0";
            }


        }
    }

    public static int compareAppVersion(String version1, String version2) {
        // Null sorts before any non-null version; two nulls compare equal.
        if (null == version1 || null == version2) {
            if (null == version1 && null == version2) {
                return 0;
            }
            return null == version1 ? -1 : 1;
        }
        // Splits on a literal dot; quoting is needed because split takes a regex, in which a bare
        // dot matches any character.
        String[] versionArr1 = version1.split(Pattern.quote("."));
        String[] versionArr2 = version2.split(Pattern.quote("."));
        int len = Math.max(versionArr1.length, versionArr2.length);
        for (int i = 0; i < len; ++i) {
            // Missing parts count as 0, so 1.2 equals 1.2.0; parts compare numerically, so 1.10
            // against 1.9 compares 10 with 9 and returns 1, and a part such as 2-beta throws
            // NumberFormatException to the caller.
            int num1 = (i < versionArr1.length) ? Integer.parseInt(versionArr1[i]) : 0;
            int num2 = (i < versionArr2.length) ? Integer.parseInt(versionArr2[i]) : 0;
            if (num1 < num2) {
                return -1;
            } else if (num1 > num2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 需要隐私授权的国家/地区集合
     */
    private static final String[] EUROPE_COUNTRIES = {"AD", "AL", "AT", "BA", "BE", "BG", "BY", "CH", "CY", "CZ", "DE",
            "DK", "EE", "ES", "FI", "FO", "FR", "GG", "GI", "GR", "HR", "HU", "IE", "IM", "IS", "IT", "JE", "LI", "LT",
            "LU", "LV", "MC", "MD", "MK", "MT", "NL", "NO", "PL", "PT", "RO", "RU", "SE", "SI", "SJ", "SK", "SM", "TR",
            "UA", "UK", "VA", "YU", "GB", "MQ", "YT", "GP", "GF", "RE", "MF"
            , "US"};

    /**
     * 设置国家代码
     *
     * @param countryCode
     */
    public static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            // Null or empty input is ignored, so the cached or locale-derived code stays in place.
            sCountryCode = countryCode;
        }
    }

    public static boolean isLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation;
    }

    public static String md5(String source) {
        if (null == source) {
            return null;
        }
        // Returns the MD5 of the UTF-8 bytes as hex; MD5 yields 16 bytes, so the result is 32
        // lowercase characters.
        return digest(source, "MD5");
    }

    public static String digest(String source, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] bytes = messageDigest.digest(source.getBytes("UTF-8"));

            StringBuffer buffer = new StringBuffer();
            int unsignedByte;
            for (int i = 0; i < bytes.length; ++i) {
                // Java bytes are signed, so adding 256 maps e.g. -1 to 255; values below 16 get a
                // leading 0 so that each byte gives two hex digits, e.g. 10 becomes 0a.
                unsignedByte = bytes[i];
                if (unsignedByte < 0) {
                    unsignedByte += 256;
                }
                if (unsignedByte < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(unsignedByte));
            }
            return buffer.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException err) {
            // An unknown algorithm name returns null instead of throwing.
            return null;
        }
    }

    /**
     * Source-retained IntDef that lets lint check ints passed as a consent state; CLEAN means no
     * choice has been stored.
     */
    @IntDef({GDPRState.CLEAN, GDPRState.REJECT, GDPRState.AGREE})
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GDPRState {
        int CLEAN = -1;
        int REJECT = 0;
        int AGREE = 1;
    }

    /**
     * 用户是否拒绝了授权
     *
     * @return true:已拒绝 false:未拒绝或未做选择
     */
    public static boolean fallUnderGDPR() {
        int consent = getGDPRConsent();
        // True only when REJECT is stored; CLEAN and AGREE both give false.
        return GDPRState.CLEAN != consent && GDPRState.REJECT == consent;
    }

    /**
     * 是否为需要隐私授权地区的用户
     *
     * @return true:在国家地区列表中  false:不在列表中
     */
    public static boolean isGDPRUsers() {
        // Compares the upper-cased code exactly against the list, which also contains US; an empty
        // or unlisted code returns false.
        String upper = getCountryCode().toUpperCase(Locale.ROOT);
        for (String europeCountry : EUROPE_COUNTRIES) {
            if (upper.equals(europeCountry)) return true;
        }
        return false;
    }

    /**
     * 是否显示给用户显示相应隐私确认窗口
     *
     * @return true: 未做过授权选择且在国家地区列表中 false: 其他情况
     */
    public static boolean needConsent() {
        // Asks only while no choice is stored; once AGREE or REJECT is saved, this returns false
        // for every country.
        if (GDPRState.CLEAN == getGDPRConsent()) {
            return DGPrivacyUtils.isGDPRUsers();
        }
        return false;
    }

    public static int getGDPRConsent() {
        SharedPreferences sp = getSharedPreferences();
        // A missing key and a missing context both read as CLEAN.
        if (null != sp && sp.contains(kGDPR)) {
            return sp.getInt(kGDPR, GDPRState.CLEAN);
        }
        return GDPRState.CLEAN;
    }

    public static void setGDPRConsent(int consent) {
        // DGPrivacySettings is updated before the preferences write and whether or not it happens;
        // REJECT and CLEAN both set the flag to false.
        DGPrivacySettings.INSTANCE.setAgreeGDPR(consent == GDPRState.AGREE);
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(kGDPR, consent);
            // apply writes to disk asynchronously, but the in-memory preferences hold the new
            // value at once, so an immediate getGDPRConsent reads it.
            editor.apply();
        } else {
            DgPrivacyLog.INSTANCE.d("DGAd", "getSharedPreferences: null!");
        }
    }

    public static boolean bitMaskContainsFlag(int bitmask, int flag) {
        // True if any bit of flag is set in bitmask, e.g. bitmask 0b0110 with flag 0b0010 gives
        // true; a zero flag always gives false.
        return (bitmask & flag) != 0;
    }
}
