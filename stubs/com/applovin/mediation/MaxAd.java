// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getCreativeId();

    String getDspId();

    String getDspName();

    String getAdReviewCreativeId();

    MaxAdWaterfallInfo getWaterfall();
}
