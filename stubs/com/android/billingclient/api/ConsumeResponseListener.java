// Stand-in for Play Billing v4's ConsumeResponseListener (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
