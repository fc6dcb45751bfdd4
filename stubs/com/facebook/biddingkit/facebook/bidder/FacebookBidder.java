// Stand-in for Meta BiddingKit (header bidding, not served): the Audience Network bidder. It bids
// the price in cents set by the setting stub.facebook.bid_cents, and answers "No bid" without it
// or for an empty placement id; win and loss notices are recorded on the bid.
package com.facebook.biddingkit.facebook.bidder;

import android.text.TextUtils;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import java.util.UUID;

public class FacebookBidder {

    public static class Builder {
        private final String placementId;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.placementId = placementId;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public BidderWithNotifier buildWithNotifier() {
            return new BidderWithNotifier() {
                @Override
                public void retrieveBidWithNotificationCompleted(BidResponseCallback callback) {
                    String cents = System.getProperty("stub.facebook.bid_cents");
                    if (TextUtils.isEmpty(cents) || TextUtils.isEmpty(placementId)) {
                        callback.handleBidResponseFailure("No bid");
                        return;
                    }
                    callback.handleBidResponse(new Bid(placementId, Double.parseDouble(cents)));
                }
            };
        }
    }

    public static class Bid implements BidWithNotification {
        private final String placementId;
        private final double price;
        private final String payload = UUID.randomUUID().toString();
        private Boolean won;

        Bid(String placementId, double price) {
            this.placementId = placementId;
            this.price = price;
        }

        public double getPrice() { return price; }
        public String getBidderName() { return "FACEBOOK_BIDDER"; }
        public String getPayload() { return payload; }
        public String getCurrency() { return "USD"; }
        public String getPlacementId() { return placementId; }
        public void notifyWin() { won = true; }
        public void notifyLoss() { won = false; }

        /** Null until the auction's result has been reported. */
        public Boolean getWon() { return won; }
    }
}
