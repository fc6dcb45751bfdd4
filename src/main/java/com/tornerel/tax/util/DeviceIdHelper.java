package com.tornerel.tax.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Utility class for creating and persisting a device ID.
 */
public class DeviceIdHelper {
    public static final String PREFS_FILE = StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String PREFS_KEY_DEVICE_ID = StringCipher.decrypt(new byte[]{}, new byte[]{32, 82});
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + StringCipher.decrypt(new byte[]{}, new byte[]{});
    public static final String ID_FILE_PATH = STORAGE_DIR + File.separator + StringCipher.decrypt(new byte[]{}, new byte[]{108, 127});

    /**
     * Generates a device identifier from the device identifier or, if that is empty, the advertising ID,
     * combined with the package name. Falls back to a random UUID when neither is available.
     *
     * @param context Application context
     * @return Generated device ID as a string
     */
    public static String generateId(Context context) {
        String packageName = context.getPackageName();
        String deviceId = ConfigHelper.getDeviceIdentifier(context);
        String advId = AdvertisingIdProvider.provider.getAdvertisingId(context);

        if (!TextUtils.isEmpty(deviceId)) {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + deviceId);
        } else if (!TextUtils.isEmpty(advId)) {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + advId);
            deviceId = advId;
        } else {
            deviceId = "";
        }

        if (TextUtils.isEmpty(deviceId)) {
            return UUID.randomUUID().toString();
        } else {
            return UUID.nameUUIDFromBytes((deviceId + packageName).getBytes()).toString();
        }
    }

    /**
     * Retrieves the device ID.
     * <p>
     * This method checks the following in order:
     *  Previously generated device ID stored in SharedPreferences
     *  Device ID stored in external storage (if permission is granted)
     *  If no ID is found, it generates a new one and stores it
     *
     * @param context Application context
     * @return The device ID string
     */
    public static String getDeviceId(Context context) {
        String id = PrefsStore.getInstance().getStringIn(context, PREFS_FILE, PREFS_KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            if (context.checkCallingOrSelfPermission(StringCipher.decrypt(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED) {
                File file = new File(ID_FILE_PATH);
                if (file.exists()) {
                    try {
                        InputStream inputStream = new FileInputStream(file);
                        id = StreamUtil.readText(inputStream, Charset.forName(StringCipher.decrypt(new byte[]{}, new byte[]{})));
                        inputStream.close();
                    } catch (Exception | Error e) {
                        LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{13, 66}) + e);
                        id = generateId(context);
                    }
                } else {
                    File storageDir = new File(STORAGE_DIR);
                    if (!storageDir.exists()) {
                        storageDir.mkdirs();
                    }
                    id = generateId(context);
                    try {
                        if (context.checkCallingOrSelfPermission(StringCipher.decrypt(new byte[]{}, new byte[]{-75, -10})) == PackageManager.PERMISSION_GRANTED) {
                            OutputStream outputStream = new FileOutputStream(file);
                            outputStream.write(id.getBytes());
                            outputStream.close();
                        }
                    } catch (Exception | Error e) {
                        LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
                    }
                }
            } else {
                id = generateId(context);
            }
            PrefsStore.getInstance().putStringIn(context, PREFS_FILE, PREFS_KEY_DEVICE_ID, id);
        }
        if (TextUtils.isEmpty(id)) {
            id = StringCipher.decrypt(new byte[]{}, new byte[]{45, 104});
        }
        return id;
    }
}
