// Stand-in for Play Billing v4's PurchasesResponseListener (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
