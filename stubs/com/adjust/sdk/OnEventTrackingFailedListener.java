// Stand-in for the Adjust v4 attribution SDK (an ad-attribution service is not rebuilt): a listener the app sets.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
