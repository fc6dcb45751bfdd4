/*
 * Lifecycle control for a group of ad requests, with cache and platform queries.
 */
package com.melteno.tactic.owl.base.listener;

import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdRequest;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;

public interface IAdGroup {

    void launch();

    void stop();

    void pause();

    void resume();

    boolean isRunning();

    boolean hasCached();

    void invalidate();

    String[] getPlatforms();

    /**
     * Lets the group fetch an adapter per platform and report each request's load outcome.
     */
    interface Listener {
        DGAdAdapter adapterForPlatform(String platform);
        void onRequestLoaded(DGAdRequest request);
        void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode code);
    }
}
