// Stand-in for Google Mobile Ads (ad service, not rebuilt): an Ad Manager interstitial.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
}
