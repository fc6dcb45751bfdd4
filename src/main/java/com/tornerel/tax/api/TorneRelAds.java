/*
 * Starts the ad SDK once per process. It records the application context, key and configuration in
 * the ConfigManager singleton, loads device properties and creates the event reporter. It then
 * sends a POST to the remote config host, and ConfigResultHandler receives the result.
 */
package com.tornerel.tax.api;

import android.content.Context;

import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.config2.ConfigResultHandler;
import com.tornerel.tax.core.config.RemoteConfig2;
import com.tornerel.tax.net.HttpRequest2;
import com.tornerel.tax.net.RequestSender;
import com.tornerel.tax.net.RequestTask;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.util.DeviceProperties;

/** The SDK's entry: {@link #init} once with the app key, then load ads (NativeAdRenderer, PrivacyAdView, VideoAdLoader). */
public class TorneRelAds {
    /**
     * The application context after init; null before it.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void init(Context ctx, String appKey, TorneRelAdsConfiguration configuration) {
        // The atomic compare-and-set lets exactly one init run even across threads; later calls
        // return without applying a new key or configuration.
        if (!ConfigManager.initialized.compareAndSet(false, true)) {
            return;
        }
        // The application context is kept so the SDK does not hold an activity past its lifetime.
        context = ctx.getApplicationContext();
        ConfigManager manager = ConfigManager.getInstance();
        manager.apiKey = appKey;
        manager.context = context;
        manager.adsConfiguration = configuration;
        DeviceProperties.loadConfig(context);
        // The reporter is created before the request because the result handler is given it.
        EventReporter reporter = new EventReporter();
        manager.eventReporter = reporter;
        HttpRequest2 request = new HttpRequest2(RequestTask.HttpMethod.Type.POST);
        request.host = RemoteConfig2.getHostName();
        request.headers = ConfigHelper.buildHeaders();
        // The config request carries the app key with an empty event type.
        request.reportData = ConfigHelper.buildReportData(context, appKey, "");
        RequestSender.send(request, 2, new ConfigResultHandler(context, reporter));
    }
}
