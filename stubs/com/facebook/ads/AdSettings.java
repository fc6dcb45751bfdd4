// Stand-in for Meta Audience Network (ad service, not rebuilt): privacy and test settings (no effect).
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }

    public static void setDataProcessingOptions(String[] options) {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }

    public static void setTestMode(boolean enabled) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
