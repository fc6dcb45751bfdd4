// Stand-in for Play Billing v4's PurchaseHistoryResponseListener (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
