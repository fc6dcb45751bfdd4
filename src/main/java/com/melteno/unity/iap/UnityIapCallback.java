/*
 * Callbacks the purchase module makes to the game: the setup result, subscription updates, the
 * outcome of a product details query, and a purchase as it starts, finishes, fails or is revoked.
 */
package com.melteno.unity.iap;

/**
 * What the purchase module tells the game. Arrays may be null.
 */
public interface UnityIapCallback {
    void onIapSetupDidFinish(boolean success);

    void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases);

    void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails);

    void onIapQuerySkuDetailDidFail(String error);

    void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails);

    void onIapPurchaseDidRevoke(IUnityPurchase purchase);

    void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetails);

    void onIapPurchaseDidFail(String sku, IUnitySkuDetails skuDetails, String error);
}
