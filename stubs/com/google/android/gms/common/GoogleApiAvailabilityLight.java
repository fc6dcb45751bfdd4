// Stand-in for Google Play services availability (play-services-basement, not on Maven Central):
// Play services are present, so every check answers SUCCESS (0).
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

public class GoogleApiAvailabilityLight {
    private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

    public static GoogleApiAvailabilityLight getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource) {
        return null;
    }

    public String getErrorString(int errorCode) {
        return errorCode == 0 ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
