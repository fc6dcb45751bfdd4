// Stand-in for Play Billing v4's AcknowledgePurchaseResponseListener (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
