package com.tornerel.tax.appconfig;

import android.content.Context;

import com.tornerel.tax.util.UrlUtils;
import com.tornerel.tax.util.adid.DeviceConfig;

/** The advertising id, looked up once off the main thread and kept. */
public class ConfigLoader {
    public static DeviceConfig cached;

    public static DeviceConfig load(Context context) {
        if (cached == null) {
            try {
                cached = UrlUtils.fetchServiceInfo(context);
            } catch (Exception e) {
                return null;
            }
        }
        return cached;
    }
}
