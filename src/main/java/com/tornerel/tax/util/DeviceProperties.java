/*
 * Loads a Base64-encoded JSON config from an asset and copies three pairs of its values into
 * preferences. It then serves those values back, reloading the asset whenever a stored value is
 * empty. loadConfig saves its context in a static field, and the no-argument getters pass that
 * field along; it is null until loadConfig first runs. hexToBytes and hexCharToInt are separate
 * helpers that turn hex text into bytes.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 配置文件
 */
public class DeviceProperties {
    static {
        // The result of this decryption is not kept.
        StringCipher.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * The asset name and the six JSON keys; each key is also the preference name its value is
     * stored under.
     */
    public static final String assetName = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String firstKey = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String secondKey = StringCipher.decrypt(new byte[]{}, new byte[]{25, 64});
    public static final String thirdKey = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String fourthKey = StringCipher.decrypt(new byte[]{}, new byte[]{64, 113});
    public static final String fifthKey = StringCipher.decrypt(new byte[]{}, new byte[]{-108, 102});
    public static final String sixthKey = StringCipher.decrypt(new byte[]{}, new byte[]{-67, -32});
    /**
     * Set by each loadConfig call and read by the no-argument getters.
     */
    public static Context context;

    public static void loadConfig(final Context context) {
        DeviceProperties.context = context;
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(context.getAssets().open(assetName));
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read reports no more bytes (-1 at the end of the stream).
            while (true) {
                int len = bis.read(buffer);
                if (len <= 0) {
                    break;
                }
                contents.write(buffer, 0, len);
            }
        } catch (Exception | Error e) {
            // A missing or unreadable asset is only logged; decoding still runs on whatever bytes
            // were read, possibly none.
            LogUtil.e("", StringCipher.decrypt(new byte[]{}, new byte[]{-51, 60}) + e.getMessage());
        } finally {
            CommonUtils.closeQuietly(bis);
        }

        // An empty read decodes to no bytes, so the JSON step below fails and its exception is
        // caught.
        byte[] decoded = Base64.decode(contents.toString(), Base64.DEFAULT);
        // Fallback text that stays if the charset named below is unsupported; otherwise it is
        // replaced by the decoded bytes.
        String decodeString = StringCipher.decrypt(new byte[]{}, new byte[]{-89, -55});
        try {
            decodeString = new String(decoded, StringCipher.decrypt(new byte[]{}, new byte[]{}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject json = new JSONObject(decodeString);
            String firstValue = json.optString(firstKey, "");
            String secondValue = json.optString(secondKey, "");
            String thirdValue = json.optString(thirdKey, "");
            String fourthValue = json.optString(fourthKey, "");
            String fifthValue = json.optString(fifthKey, "");
            String sixthValue = json.optString(sixthKey, "");
            // Values are stored in pairs, and only when both are non-empty. If the first value is
            // set but the second is empty, neither is written and any earlier stored values stay.
            if (!TextUtils.isEmpty(firstValue) && !TextUtils.isEmpty(secondValue)) {
                PrefsStore.getInstance().putStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), firstKey, firstValue);
                PrefsStore.getInstance().putStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{-80, -48}), secondKey, secondValue);
            }
            if (!TextUtils.isEmpty(thirdValue) && !TextUtils.isEmpty(fourthValue)) {
                PrefsStore.getInstance().putStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), thirdKey, thirdValue);
                PrefsStore.getInstance().putStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), fourthKey, fourthValue);
            }
            if (!TextUtils.isEmpty(fifthValue) && !TextUtils.isEmpty(sixthValue)) {
                PrefsStore.getInstance().putStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), fifthKey, fifthValue);
                PrefsStore.getInstance().putStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), sixthKey, sixthValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other three getters, this uses the context saved by the most recent loadConfig
     * call.
     */
    public static String getSecondValue() {
        return getValue(context, secondKey);
    }

    public static String getThirdValue() {
        return getValue(context, thirdKey);
    }

    public static String getFourthValue() {
        return getValue(context, fourthKey);
    }

    public static String getFirstValue() {
        return getValue(context, firstKey);
    }

    /**
     * Reads the stored value; if it is missing or empty, reloads the asset and reads once more.
     * The result can still be empty when the asset lacks the key or its partner.
     */
    public static String getValue(final Context context, final String key) {
        String value = PrefsStore.getInstance().getStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{-99, -8}), key);
        if (TextUtils.isEmpty(value)) {
            loadConfig(context);
            return PrefsStore.getInstance().getStringIn(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), key);
        }
        return value;
    }

    /**
     * Null gives null and an odd length throws. Each pair of characters forms one byte, high digit
     * first, so "1A" becomes (1 << 4) | 10 = 26.
     */
    public static byte[] hexToBytes(String data) {
        int i = 0;
        if (data == null) {
            return null;
        }
        if (data.length() % 2 != 0) {
            throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{}, new byte[]{56, 106}));
        }
        byte[] result = new byte[(data.length() / 2)];
        for (int j = 0; j < result.length; j++) {
            // i and j advance together, so i*2 is the index of the pair's first character.
            result[j] = (byte) ((hexCharToInt(data.charAt(i * 2)) << 4) | hexCharToInt(data.charAt((i * 2) + 1)));
            i++;
        }
        return result;
    }

    /**
     * Accepts 0-9, a-f and A-F, so 'c' gives 12; any other character throws
     * IllegalArgumentException.
     */
    public static int hexCharToInt(char c) {
        if (c >= 'a' && c <= 'f') {
            return (c - 'a') + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return (c - 'A') + 10;
        }
        if (c < '0' || c > '9') {
            throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }
        return c - '0';
    }
}
