package com.tornerel.tax.core.session;

import android.content.Context;

/** The id getters of the analytics payload (implemented by TaskQueue). */
public interface SessionConfig {
    String getSettingValue(Context context);

    String getConfigValue(Context context);

    boolean isConfigLimited(Context context);

    String getAdvertisingId(Context context);

    boolean isAdvertisingLimited(Context context);
}
