// Stand-in for Play Billing v4's BillingClientStateListener (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
