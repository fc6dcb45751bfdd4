/*
 * Carries one header bid as a price, bidder name, payload, currency and placement id. The nested
 * Builder sets these fields on one instance, and build() hands out that same instance, so setter
 * calls made after build() still change the bid.
 */
package com.melteno.tactic.owl.base.bidding;

/**
 * One bid from a header bidder: the price (eCPM in currency units) and the payload the network
 * loads the ad with.
 */
public class DGAdBid {
    private double mPrice;
    private String mBidderName;
    private String mPayload;
    /**
     * Stays USD unless the builder calls setCurrency.
     */
    private String mCurrency = "USD";
    private String mPlacementId;

    public double getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getPayload() {
        return mPayload;
    }

    public static class Builder {
        private final DGAdBid mBid = new DGAdBid();

        public Builder setPrice(double price) {
            mBid.mPrice = price;
            return this;
        }

        public Builder setBidderName(String bidderName) {
            mBid.mBidderName = bidderName;
            return this;
        }

        public Builder setPayload(String payload) {
            mBid.mPayload = payload;
            return this;
        }

        public Builder setCurrency(String currency) {
            mBid.mCurrency = currency;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            mBid.mPlacementId = placementId;
            return this;
        }

        public DGAdBid build() {
            return mBid;
        }
    }
}
