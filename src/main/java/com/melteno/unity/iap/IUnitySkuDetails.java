package com.melteno.unity.iap;

/**
 * A product's store details as the game side sees them.
 */
public interface IUnitySkuDetails {
    String getSku();

    /** The formatted price, for example "$0.99". */
    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    UnitySkuType getSkuType();
}
