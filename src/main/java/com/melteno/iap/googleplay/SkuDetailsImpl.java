/*
 * Presents billing-library SkuDetails through the game's IUnitySkuDetails interface, passing the
 * sku and price fields through and returning the sku type given at construction.
 */
package com.melteno.iap.googleplay;

import com.android.billingclient.api.SkuDetails;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.melteno.unity.iap.UnitySkuType;

/**
 * The game's view of a Play product's details.
 */
public class SkuDetailsImpl implements IUnitySkuDetails {
    private final SkuDetails details;
    private final UnitySkuType type;

    public SkuDetailsImpl(SkuDetails details, UnitySkuType type) {
        this.details = details;
        this.type = type;
    }

    @Override
    public String getSku() {
        return details.getSku();
    }

    @Override
    public String getPrice() {
        // Formatted price text, currency symbol included.
        return details.getPrice();
    }

    @Override
    public long getPriceAmountMicros() {
        // Micros are millionths of the currency unit, so a price of 1.99 reads as 1990000.
        return details.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return details.getPriceCurrencyCode();
    }

    @Override
    public UnitySkuType getSkuType() {
        return type;
    }
}
