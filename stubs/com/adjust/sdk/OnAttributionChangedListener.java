// Stand-in for the Adjust v4 attribution SDK (an ad-attribution service is not rebuilt): a listener the app sets.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
