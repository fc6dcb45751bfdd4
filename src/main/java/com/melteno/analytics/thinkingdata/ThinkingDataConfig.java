/*
 * A fluent holder: each setter stores its value and returns this, so calls chain, and each getter
 * returns what was stored.
 */
package com.melteno.analytics.thinkingdata;

/**
 * Settings of one ThinkingData instance. The rate is the percentage of users sampled in (100:
 * everyone); the country code is never null.
 */
public class ThinkingDataConfig {
    /**
     * App id, server URL and bundle id stay null until set.
     */
    private String mAppId;
    private String mServerUrl;
    private String mBundleId;
    /**
     * 0 until setAppOpenTime is called; no unit is fixed here.
     */
    private int mAppOpenTime = 0;
    private String mCountryCode = "";
    private float mRate = 100.0f;

    public ThinkingDataConfig setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public String getAppId() {
        return mAppId;
    }

    public ThinkingDataConfig setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
        return this;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public ThinkingDataConfig setBundleId(String bundleId) {
        mBundleId = bundleId;
        return this;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public ThinkingDataConfig setAppOpenTime(int appOpenTime) {
        mAppOpenTime = appOpenTime;
        return this;
    }

    public int getAppOpenTime() {
        return mAppOpenTime;
    }

    public ThinkingDataConfig setCountryCode(String countryCode) {
        // A null code is stored as "", which keeps getCountryCode non-null.
        mCountryCode = countryCode == null ? "" : countryCode;
        return this;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public ThinkingDataConfig setRate(float rate) {
        // Stored without range checks; a value outside 0 to 100 is kept as given.
        mRate = rate;
        return this;
    }

    public float getRate() {
        return mRate;
    }
}
