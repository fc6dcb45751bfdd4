/*
 * Holds, as the HttpClient.Callback for one upload, the EventDispatcher and the ResultListener
 * that the upload's outcome belongs to; both are fixed at construction.
 */
package com.tornerel.tax.core.dispatch;

import com.tornerel.tax.core.http.HttpClient;

/** Hands an upload's result back to the dispatcher. */
public class DispatchCallback implements HttpClient.Callback {
    public final EventDispatcher dispatcher;
    public final EventDispatcher.ResultListener listener;

    public DispatchCallback(EventDispatcher dispatcher, EventDispatcher.ResultListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }
}
