// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): init reports a configuration
// whose country comes from the setting stub.max.country, else the device locale.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;
    private AppLovinSdkConfiguration configuration;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The country comes from a property or the device locale, unlike MAX, where
                // AppLovin's servers supply the configuration's country.
                if (sdk.configuration == null) {
                    sdk.configuration = new AppLovinSdkConfiguration(System.getProperty("stub.max.country",
                            context.getResources().getConfiguration().getLocales().get(0).getCountry()));
                }
                if (listener != null) {
                    listener.onSdkInitialized(sdk.configuration);
                }
            }
        });
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }
}
