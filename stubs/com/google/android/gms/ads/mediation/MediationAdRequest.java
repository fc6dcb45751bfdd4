// Stand-in for Google Mobile Ads (ad service, not rebuilt): the mediation request handed to a
// custom event.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
    boolean isTesting();
}
