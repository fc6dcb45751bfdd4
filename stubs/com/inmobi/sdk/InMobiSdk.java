// Stand-in for the InMobi SDK (ad service, not rebuilt). Nothing in the app starts it (MAX's InMobi
// adapter would), so it stays uninitialized.
package com.inmobi.sdk;

public class InMobiSdk {
    private static boolean initialized;

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
