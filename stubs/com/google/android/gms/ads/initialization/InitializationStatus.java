// Stand-in for Google Mobile Ads (ad service, not rebuilt): the state init reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
