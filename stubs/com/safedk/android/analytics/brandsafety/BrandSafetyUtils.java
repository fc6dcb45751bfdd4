// Stand-in for the SafeDK ad-quality SDK's ad-click detection (outside code that can't be had): the
// call the app's code makes stays and prints to the Android log.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
        android.util.Log.d("SafeDK", "start activity " + intent.getAction() + " from " + sdkPackage);
    }
}
