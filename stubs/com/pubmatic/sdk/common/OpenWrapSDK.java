// Stand-in for PubMatic OpenWrap (ad service, not rebuilt): global settings, kept as set.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

/**
 * Only stores settings for reading back; OpenWrap applies them to its ad requests.
 */
public class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;
    private static boolean sslEnabled = true;
    private static boolean useInternalBrowser;
    private static boolean coppa;

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static POBApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static void setSSLEnabled(boolean value) {
        sslEnabled = value;
    }

    public static boolean isSSLEnabled() {
        return sslEnabled;
    }

    public static void setUseInternalBrowser(boolean value) {
        useInternalBrowser = value;
    }

    public static void setCoppa(boolean value) {
        coppa = value;
    }

    public static boolean isCoppa() {
        return coppa;
    }
}
