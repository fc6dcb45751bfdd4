// Stand-in for Amazon Publisher Services (ad service, not rebuilt): SDK switches and version.
package com.amazon.aps.ads;

public class Aps {
    public static void setTestingMode(boolean testing) {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static String getSdkVersion() {
        return "aps-android-stub";
    }
}
