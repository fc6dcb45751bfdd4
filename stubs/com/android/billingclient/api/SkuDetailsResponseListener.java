// Stand-in for Play Billing v4's SkuDetailsResponseListener (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
