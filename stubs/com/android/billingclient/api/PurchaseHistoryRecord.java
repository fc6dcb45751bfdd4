// Stand-in for Play Billing v4's PurchaseHistoryRecord (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
