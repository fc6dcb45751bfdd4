// Stand-in for the IAB Open Measurement SDK (partner build, not served): ad-measurement service, plain; records the session state.
package com.iab.omid.library.taurusx;

import android.content.Context;

public final class Omid {
    public static boolean active;

    public static void activate(Context context) {
        active = true;
    }
}
