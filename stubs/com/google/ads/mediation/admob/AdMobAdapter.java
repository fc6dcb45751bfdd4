// Stand-in for the Google Mobile Ads AdMob mediation adapter (ad service, not rebuilt): the class
// whose network extras an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
