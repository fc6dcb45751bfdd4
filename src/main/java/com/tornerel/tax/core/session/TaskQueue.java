/*
 * Implements SessionConfig by reading device values: one system setting cached in
 * DeviceInfo.cpuAbis, and an advertising ID plus a limit flag from two sources, ConfigLoader's
 * DeviceConfig and IdProviderFactory's IdInfo. Each getter logs when it finds a value and falls
 * back to an empty string or false when its source returns null or an empty ID.
 */
package com.tornerel.tax.core.session;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.appconfig.ConfigLoader;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.k.advertising.IdInfo;
import com.tornerel.tax.k.advertising.IdProviderFactory;
import com.tornerel.tax.util.adid.DeviceConfig;

public class TaskQueue implements SessionConfig {
    @Override
    public String getSettingValue(Context context) {
        // The setting is fetched only while the static cache is empty, so later calls return the
        // first non-empty value without querying the resolver; a null result leaves the cache
        // empty and the lookup runs again on the next call.
        if (TextUtils.isEmpty(DeviceInfo.cpuAbis)) {
            DeviceInfo.cpuAbis = Settings.System.getString(
                    context.getContentResolver(),
                    StringCipher.cipher.decrypt(
                            new byte[]{},
                            new byte[]{}));
            Log.d(DeviceInfo.keyOne, StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-116, 93}) + DeviceInfo.cpuAbis);
        }
        return DeviceInfo.cpuAbis;
    }

    @Override
    public String getConfigValue(Context context) {
        // Loads the config again on each call, and returns an empty string rather than null when
        // no ID is available.
        DeviceConfig config = ConfigLoader.load(context);
        if (config != null && !TextUtils.isEmpty(config.advertisingId)) {
            LogUtil.d(StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-84, 61}));
            return config.advertisingId;
        }
        return "";
    }

    @Override
    public boolean isConfigLimited(Context context) {
        // With no config, limited tracking is reported as false.
        DeviceConfig config = ConfigLoader.load(context);
        if (config != null) {
            LogUtil.d(StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-120, 66}));
            return config.limitAdTracking;
        }
        return false;
    }

    @Override
    public String getAdvertisingId(Context context) {
        // Follows the same rule as getConfigValue but reads IdProviderFactory, returning an empty
        // string when the IdInfo or its id is missing.
        IdInfo idInfo = IdProviderFactory.getIdInfo(context);
        if (idInfo != null && !TextUtils.isEmpty(idInfo.id)) {
            LogUtil.d(StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-111, 39}), StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}));
            return idInfo.id;
        }
        return "";
    }

    @Override
    public boolean isAdvertisingLimited(Context context) {
        // A missing IdInfo yields false rather than an error.
        IdInfo idInfo = IdProviderFactory.getIdInfo(context);
        if (idInfo != null) {
            LogUtil.d(StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-91, -22}));
            return idInfo.limited;
        }
        return false;
    }
}
