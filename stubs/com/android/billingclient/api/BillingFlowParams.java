// Stand-in for Play Billing v4's BillingFlowParams (billing is not rebuilt, see BillingClient).
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    SubscriptionUpdateParams subscriptionUpdate;

    public static Builder newBuilder() {
        return new Builder();
    }

    public @interface ProrationMode {
        int DEFERRED = 4;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams update) {
            params.subscriptionUpdate = update;
            return this;
        }

        /**
         * Builds without any check, whereas the real builder rejects params that have no
         * SkuDetails set.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class SubscriptionUpdateParams {
        String oldPurchaseToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldSkuPurchaseToken(String token) {
                params.oldPurchaseToken = token;
                return this;
            }

            /** The stand-in replaces the old subscription at once, whatever the mode. */
            public Builder setReplaceSkusProrationMode(int mode) {
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
