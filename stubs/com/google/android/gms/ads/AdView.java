// Stand-in for Google Mobile Ads (ad service, not rebuilt): an AdMob banner view.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
