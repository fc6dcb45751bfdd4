// Stand-in for Meta BiddingKit (header bidding, not served): a bid (price in cents) whose win or
// loss is reported back to the bidder.
package com.facebook.biddingkit.gen;

public interface BidWithNotification {
    double getPrice();

    String getBidderName();

    String getPayload();

    String getCurrency();

    String getPlacementId();

    void notifyWin();

    void notifyLoss();
}
