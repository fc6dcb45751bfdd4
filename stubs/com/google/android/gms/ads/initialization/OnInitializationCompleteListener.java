// Stand-in for Google Mobile Ads (ad service, not rebuilt): init callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
