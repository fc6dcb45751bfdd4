// Stand-in for the SafeDK ad-quality SDK's touch detection (outside code that can't be had): the call
// the app's code makes stays and prints to the Android log.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            android.util.Log.d("SafeDK", "touch " + sdkPackage);
        }
    }
}
