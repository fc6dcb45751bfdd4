// Stand-in for Meta BiddingKit (header bidding, not served): a bidder asked for one bid.
package com.facebook.biddingkit.bidders;

public interface BidderWithNotifier {
    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}
