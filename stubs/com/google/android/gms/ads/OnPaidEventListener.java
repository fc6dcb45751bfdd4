// Stand-in for Google Mobile Ads (ad service, not rebuilt): paid-impression callback.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
