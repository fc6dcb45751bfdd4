/*
 * Pairs a sku with a changeable no-ads flag. Instances come only from build, since the constructor
 * is private, and only the flag can change later.
 */
package com.melteno.iap.googleplay;

/**
 * Per-sku settings: whether buying the sku removes ads.
 */
public class DDIapInfo {
    private final String sku;
    private boolean noAd;

    private DDIapInfo(String sku, boolean noAd) {
        this.sku = sku;
        this.noAd = noAd;
    }

    public static DDIapInfo build(String sku, boolean noAd) {
        return new DDIapInfo(sku, noAd);
    }

    public String getSku() {
        return sku;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }
}
