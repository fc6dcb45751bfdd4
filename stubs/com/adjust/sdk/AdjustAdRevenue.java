// Stand-in for the Adjust v4 attribution SDK (an ad-attribution service is not rebuilt): an ad revenue record.
package com.adjust.sdk;

public class AdjustAdRevenue {
    public final String source;
    public String adRevenueUnit;
    public String adRevenuePlacement;
    public String adRevenueNetwork;
    public Double revenue;
    public String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setAdRevenueUnit(String unit) {
        adRevenueUnit = unit;
    }

    public void setAdRevenuePlacement(String placement) {
        adRevenuePlacement = placement;
    }

    public void setAdRevenueNetwork(String network) {
        adRevenueNetwork = network;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
