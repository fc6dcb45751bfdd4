/*
 * Process-wide holder for SDK configuration values and a helper that decides whether cached
 * configuration has expired. The numeric settings start at -1, and the getters return them
 * directly.
 */
package com.tornerel.tax.config;

import android.content.Context;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAdsConfiguration;
import com.tornerel.tax.core.config.RemoteConfig2;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigManager {
    public static ConfigManager instance;
    /**
     * Shared flag, created in the static block, for code that checks whether setup has already
     * happened.
     */
    public static AtomicBoolean initialized;

    static {
        StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -86, 94 });
        initialized = new AtomicBoolean(false);
    }

    public String apiKey;
    public Context context;
    public TorneRelAdsConfiguration adsConfiguration;
    public boolean configLoaded;
    public EventReporter eventReporter;
    public boolean fetching;
    public String configUrl;
    public String channel;
    /**
     * -1 means the value has not been assigned; each getter below returns it as is.
     */
    public int adsLimit = -1;
    public int maxRetry = -1;
    public int priority = -1;
    public int appVersion = -1;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A non-positive expireTime falls back to RemoteConfig2's default. For example, with cacheTime
     * 5000 ms in the past and expireTime 3000, elapsed is 5000 > 3000, so the result is true.
     * Equal values return false.
     */
    public boolean isExpired(long expireTime, long cacheTime) {
        if (expireTime <= 0) {
            expireTime = RemoteConfig2.getCacheExpireTime();
        }

        long elapsed = System.currentTimeMillis() - cacheTime;
        LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -20, 118 }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + elapsed + StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + expireTime);
        return elapsed > expireTime;
    }

    public String getConfigUrl() { return configUrl; }

    /**
     * Returns adsLimit.
     */
    public int getLaunchCount() { return adsLimit; }

    /**
     * Returns maxRetry.
     */
    public int getImpressionCount() { return maxRetry; }

    /**
     * Returns priority.
     */
    public int getInstallTime() { return priority; }

    /**
     * Returns appVersion.
     */
    public int getUpdateTime() { return appVersion; }

    public String getChannel() { return channel; }
}
