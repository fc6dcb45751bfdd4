/*
 * Handles the result of a configuration request. For a non-empty response, it encrypts the body
 * with RemoteConfig2's secret key, writes it over the configured cache file, and asks
 * RemoteConfig2 to reload. It then starts SDK initialisation and the installed-apps report,
 * whether or not the write succeeded.
 */
package com.tornerel.tax.config2;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.core.config.RemoteConfig2;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.RequestSender;

import java.io.FileOutputStream;

public class ConfigResultHandler implements RequestSender.ResultListener {
    public final Context context;
    /**
     * This is the EventReporter handed on to RemoteConfig2.initSdk after the response is handled.
     */
    public final EventReporter adsConfig;

    public ConfigResultHandler(Context context, EventReporter adsConfig) {
        this.context = context;
        this.adsConfig = adsConfig;
    }

    @Override
    public void onResult(int httpCode, String msg, String response) {
        // An empty or null response does nothing at all, not even initialisation.
        if (!TextUtils.isEmpty(response)) {
            if (TextUtils.isEmpty(response)) {
                LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }));
            } else if (TorneRelAds.getContext() == null) {
                LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -10, 9 }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }));
            } else {
                String cachePath = RemoteConfig2.getCacheFilePath();
                // With no cache path configured, writing is skipped.
                if (TextUtils.isEmpty(cachePath)) {
                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -59, 100 }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }));
                } else {
                    try {
                        String key = RemoteConfig2.configSecretKey;
                        String encrypted = null;
                        try {
                            // Encrypts the response with the config key before it is cached
                            encrypted = ConfigHelper.toStr(ConfigHelper.mix(ConfigHelper.prepareKey(key.getBytes()), response.getBytes()));
                        } catch (Exception ignored) {
                        }
                        // FileOutputStream replaces the whole previous content of the file, so
                        // only the latest response is kept.
                        FileOutputStream fos = new FileOutputStream(cachePath);
                        fos.write(encrypted.getBytes());
                        fos.close();
                        // Reload is requested only after the file has been written and closed, so
                        // it reads the new content.
                        RemoteConfig2.refreshConfig(true);
                        LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -23, 118 }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -98, -60 }));
                    } catch (Exception e) {
                        // Any failure while writing is logged, and control still continues to
                        // initialisation.
                        LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + e);
                    }
                }
            }
            RemoteConfig2.initSdk(context, adsConfig);
            RemoteConfig2.reportInstalledApps(context);
        }
    }
}
