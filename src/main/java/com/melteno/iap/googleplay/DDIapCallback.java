package com.melteno.iap.googleplay;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * What DDIap reports, on the main thread.
 */
public interface DDIapCallback {
    void onIapSetupDidFinish(boolean billingSupported);

    /** The purchase is null only when a debug receipt could not be built. */
    void onIapPurchaseDidFinish(Purchase purchase);

    void onIapPurchaseDidFail(String sku, String errorMsg);

    void onIapQuerySkuDetailDidSucceed(SkuDetails[] skuDetails);

    void onIapSubscriptionDidUpdate(Purchase[] subscriptions);
}
