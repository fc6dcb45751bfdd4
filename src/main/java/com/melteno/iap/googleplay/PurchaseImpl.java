/*
 * Presents a billing-library Purchase through the game's IUnityPurchase interface, reading order
 * id and raw JSON from the wrapped purchase and returning the sku type given at construction.
 */
package com.melteno.iap.googleplay;

import com.android.billingclient.api.Purchase;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.UnitySkuType;

/**
 * The game's view of a Play purchase.
 */
public class PurchaseImpl implements IUnityPurchase {
    private final Purchase purchase;
    private final UnitySkuType type;

    public PurchaseImpl(Purchase purchase, UnitySkuType type) {
        this.purchase = purchase;
        this.type = type;
    }

    @Override
    public String getSku() {
        // Only the first of the purchase's skus is reported.
        return purchase.getSkus().get(0);
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public UnitySkuType getSkuType() {
        return type;
    }
}
