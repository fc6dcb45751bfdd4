package com.melteno.tactic.owl.base.bidding;

/**
 * Outcome of an auction, handed to the adapters in notifyWin / notifyLoss: the winning platform
 * id and the price it won with.
 */
public class DGAdBidResult {
    private final String mWinner;
    private final double mPrice;

    public DGAdBidResult(String winner, double price) {
        mWinner = winner;
        mPrice = price;
    }

    public String getWinner() {
        return mWinner;
    }

    public double getPrice() {
        return mPrice;
    }
}
