// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): impression revenue.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
