// Stand-in for Meta BiddingKit (header bidding, not served): library start.
package com.facebook.biddingkit.bridge;

import android.content.Context;

public class BiddingKit {
    public static void init(Context context) {
    }

    public static void setDebugBuild(boolean debugBuild) {
    }
}
