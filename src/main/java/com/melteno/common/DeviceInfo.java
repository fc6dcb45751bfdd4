package com.melteno.common;

import android.content.Context;
import android.os.Build;

import com.melteno.common.util.DeviceUtil;

/**
 * A snapshot of the device taken when it is created.
 */
public class DeviceInfo {
    public final String model;
    public final String osVersion;
    public final String language;

    public DeviceInfo(Context context) {
        model = DeviceUtil.getDeviceModel();
        osVersion = Build.VERSION.RELEASE;
        language = DeviceUtil.getLanguageCode(context);
    }
}
