/*
 * A single process-wide manager created lazily; only getInstance is synchronized, and the two maps
 * are plain HashMaps. mEvents holds the live bid event per adapter, and mWaitings holds the latest
 * listener per adapter while paused. A successful bid leaves its event in mEvents until notifyWin,
 * notifyLoss or cancel removes it and calls onInvalidate. A failed bid removes and invalidates the
 * event before the listener hears of it.
 */
package com.melteno.tactic.owl.base.bidding;

import com.melteno.tactic.owl.base.common.DGAdConstant;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdBidCustomEvent;
import com.melteno.tactic.owl.base.factory.DGAdBidFactory;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the header-bid custom events (DGAdBidFactory) for adapters, one event per adapter. A won
 * bid goes into the adapter (price) and its info (payload under DGAdConstant.BID_PAYLOAD), and the
 * win or loss is reported back to the bidder. While paused, new bid requests wait for resume.
 */
public class DGAdBidRequestMgr {

    public interface Listener {
        void onBidLoaded(DGAdAdapter adapter, DGAdBid bid);

        void onBidFailed(DGAdAdapter adapter, String message);
    }

    private static DGAdBidRequestMgr sInstance;
    private final Map<DGAdAdapter, DGAdBidCustomEvent> mEvents = new HashMap<>();
    /**
     * A second request for the same adapter while paused replaces the first listener, so at most
     * one bid per adapter is replayed on resume.
     */
    private final Map<DGAdAdapter, Listener> mWaitings = new HashMap<>();
    private boolean mPaused = false;

    public static synchronized DGAdBidRequestMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdBidRequestMgr();
        }
        return sInstance;
    }

    public static boolean isBidSupported(DGAdAdapter adapter) {
        return DGAdBidFactory.isAdSupported(adapter.getPlatform());
    }

    public void requestBid(final DGAdAdapter adapter, final Listener listener) {
        if (mPaused) {
            mWaitings.put(adapter, listener);
            return;
        }
        DGAdBidCustomEvent event = DGAdBidFactory.buildCustomEvent(adapter.getPlatform());
        // A platform with no bidder, or an adapter with no info map to carry the payload, fails at
        // once and synchronously, before any event is stored.
        if (event == null || adapter.getInfo() == null) {
            listener.onBidFailed(adapter, "no bidder");
            return;
        }
        // Stored before loadBid, so a failure reported from inside loadBid still finds and
        // invalidates this event.
        mEvents.put(adapter, event);
        event.loadBid(DGAdUtils.getContext(), adapter.getAdType(), new DGAdBidCustomEvent.Listener() {
            @Override
            public void handleBidResponse(DGAdBid bid) {
                // The info map is checked again at response time because the payload is written
                // into it; a null bid or a null map takes the failure path.
                if (bid == null || adapter.getInfo() == null) {
                    handleBidResponseFailure("empty bid");
                    return;
                }
                DGAdLog.d("DGAdBidRequestMgr bid %s %f", adapter.getPlatformId(), bid.getPrice());
                adapter.setBid(bid);
                adapter.getInfo().put(DGAdConstant.BID_PAYLOAD, bid.getPayload());
                listener.onBidLoaded(adapter, bid);
            }

            @Override
            public void handleBidResponseFailure(String message) {
                DGAdBidCustomEvent e = mEvents.remove(adapter);
                if (e != null) {
                    e.onInvalidate();
                }
                listener.onBidFailed(adapter, message);
            }
        }, adapter.getInfo());
    }

    public void notifyWin(DGAdAdapter adapter, DGAdBidResult result) {
        // Removing the event first means a repeated win or loss report reaches the bidder once,
        // while the adapter is told each time.
        DGAdBidCustomEvent event = mEvents.remove(adapter);
        if (event != null) {
            event.notifyWin();
            event.onInvalidate();
        }
        adapter.notifyWin(result);
    }

    public void notifyLoss(DGAdAdapter adapter, DGAdBidResult result) {
        DGAdBidCustomEvent event = mEvents.remove(adapter);
        if (event != null) {
            event.notifyLoss();
            event.onInvalidate();
        }
        adapter.notifyLoss(result);
    }

    /**
     * Drops the bids in flight and waiting for the given adapters; their results are never
     * reported.
     */
    public void cancel(List<DGAdAdapter> adapters) {
        for (DGAdAdapter adapter : adapters) {
            mWaitings.remove(adapter);
            DGAdBidCustomEvent event = mEvents.remove(adapter);
            if (event != null) {
                event.onInvalidate();
            }
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        // Resuming when not paused does nothing.
        if (!mPaused) {
            return;
        }
        mPaused = false;
        // The waiting map is copied and cleared first, so each replayed requestBid starts with an
        // empty mWaitings; replay follows the HashMap's order, not arrival order.
        Map<DGAdAdapter, Listener> waitings = new HashMap<>(mWaitings);
        mWaitings.clear();
        for (DGAdAdapter adapter : new ArrayList<>(waitings.keySet())) {
            requestBid(adapter, waitings.get(adapter));
        }
    }
}
