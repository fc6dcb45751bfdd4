/*
 * Base for bidding adapters. loadBid starts a bid for an ad type and reports either a bid object
 * or a failure message through Listener. After that, getBid exposes the bid, and notifyWin or
 * notifyLoss report the auction outcome. It does not extend DGAdCustomEvent, so its win and loss
 * notices take no result argument.
 */
package com.melteno.tactic.owl.base.event;

import android.content.Context;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.bidding.DGAdBid;

import java.util.Map;

public abstract class DGAdBidCustomEvent {
    private Listener mAdListener = null;

    public Listener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(Listener listener) {
        mAdListener = listener;
    }

    public abstract void loadBid(Context context, DGAdType adType, Listener listener, Map<String, Object> data);

    public abstract DGAdBid getBid();

    public abstract void onInvalidate();

    public abstract void notifyWin();

    public abstract void notifyLoss();

    public interface Listener {
        void handleBidResponse(DGAdBid bidResponse);
        void handleBidResponseFailure(String message);
    }
}
