// Stand-in for Play Billing v4's BillingClient: billing is not rebuilt. It connects at once,
// returns details for the products asked for (each at 0.99 USD) and answers unpaid: a purchase
// ends with no purchase made (USER_CANCELED) and no purchase is owned. Only test code can give it
// a store key (signer); purchases then complete, signed with it, and stay owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /** Signs purchase data with the store's key. There is none here: only test code sets one. */
    interface Signer {
        String sign(String data) throws GeneralSecurityException;
    }

    static Signer signer;
    /** Purchases owned on this device, by product type: always empty while unpaid. */
    static final Map<String, List<Purchase>> owned = new HashMap<>();

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, whereas build in Play Billing v4 fails unless this call was
         * made first.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static List<Purchase> owned(String type) {
        return owned.computeIfAbsent(type, t -> new ArrayList<>());
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, unlike the
        // real client, which can report a failed setup or a lost service.
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /**
     * Answers OK for any feature, unlike the real client, which returns FEATURE_NOT_SUPPORTED
     * where the device lacks the feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                        .put("title", sku).put("price", "$0.99").put("price_amount_micros", 990000L)
                        .put("price_currency_code", "USD").toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>(owned(type));
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        // History lists only purchases still owned, so a consumed purchase drops out, unlike
        // Play's history, which keeps the latest purchase of each product even after it is
        // consumed.
        for (Purchase purchase : owned(type)) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
        }
        handler.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean consumed = owned(SkuType.INAPP).removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        handler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        for (List<Purchase> purchases : owned.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    try {
                        purchases.set(i, sign(new JSONObject(purchases.get(i).getOriginalJson()).put("acknowledged", true)));
                        result = result(BillingResponseCode.OK, "");
                    } catch (GeneralSecurityException | JSONException e) {
                        result = result(BillingResponseCode.ERROR, e.toString());
                    }
                }
            }
        }
        BillingResult answer = result;
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(answer));
    }

    /** Opens the purchase; its outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> {
            if (signer == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED,
                        "No payment made: the billing stand-in answers unpaid"), null);
                return;
            }
            String type = params.skuDetails.getType();
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", context.getPackageName()).put("productId", params.skuDetails.getSku())
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false);
                if (SkuType.SUBS.equals(type)) {
                    json.put("autoRenewing", true);
                }
                Purchase purchase = sign(json);
                if (params.subscriptionUpdate != null) {
                    owned(type).removeIf(p -> p.getPurchaseToken().equals(params.subscriptionUpdate.oldPurchaseToken));
                }
                owned(type).add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            } catch (GeneralSecurityException | JSONException e) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, e.toString()), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static Purchase sign(JSONObject json) throws GeneralSecurityException, JSONException {
        String data = json.toString();
        return new Purchase(data, signer.sign(data));
    }
}
