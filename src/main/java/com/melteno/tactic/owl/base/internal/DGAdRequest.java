/*
 * Wraps one adapter load as a queued request that carries a listener and two timeouts, and the
 * request manager drives it. loadAd forwards to the adapter, and invalidate releases the adapter
 * and drops the request id and listener.
 */
package com.melteno.tactic.owl.base.internal;

import com.melteno.tactic.owl.base.listener.IAdRequest;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;

public class DGAdRequest implements IAdRequest {

    private long mTimeout = 0;
    private long mDiscardTimeout = 0;
    private DGAdAdapter mAdapter = null;
    private String mRequestId = null;
    private Listener mListener = null;

    /**
     * The request id starts as null, so hasRequest lookups by id only match after setRequestId has
     * been called.
     */
    public static DGAdRequest build(DGAdAdapter adapter, DGAdRequest.Listener listener,
                                    long timeout, long discardTimeout) {
        DGAdRequest adRequest = new DGAdRequest();
        adRequest.mAdapter = adapter;
        adRequest.mListener = listener;
        adRequest.mTimeout = timeout;
        adRequest.mDiscardTimeout = discardTimeout;
        return adRequest;
    }

    @Override
    public void loadAd() {
        mAdapter.loadAd();
    }

    @Override
    public void invalidate() {
        if (null != mAdapter) {
            mAdapter.invalidate();
        }
        // A null adapter after invalidate is what the manager's onTimeout checks to tell that the
        // listener already invalidated the request during its timeout callback.
        mAdapter = null;
        mRequestId = null;
        mListener = null;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    public long getDiscardTimeout() {
        return mDiscardTimeout;
    }

    public void setDiscardTimeout(long discardTimeout) {
        mDiscardTimeout = discardTimeout;
    }

    public DGAdAdapter getAdapter() {
        return mAdapter;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Answer from onRequestWillSent. Send moves the request to the in-flight list and loads it.
     * Skip leaves it waiting for a later tick. Discard removes it from the waiting list and
     * invalidates it.
     */
    public enum Code {
        Send,
        Skip,
        Discard,
    }

    public interface Listener {

        void onRequestLoaded(DGAdRequest adRequest);

        void onRequestFailedToLoad(DGAdRequest adRequest, DGAdErrorCode errorCode);

        Code onRequestWillSent(DGAdRequest adRequest);

        /**
         * Called when the load timeout fires; the request may still stay in flight afterwards if
         * its discard timeout is longer.
         */
        void onRequestTimeout(DGAdRequest adRequest);

        /**
         * Called when the manager gives up on an in-flight request; the request is invalidated
         * right after this returns.
         */
        void onRequestDiscard(DGAdRequest adRequest);
    }

}
