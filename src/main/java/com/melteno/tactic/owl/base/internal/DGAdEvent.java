package com.melteno.tactic.owl.base.internal;

import com.melteno.googlead.common.model.DGAdType;

/**
 * Payload of the "ad did load" event handed to DGAdEventListener.onAdDidLoadEvent.
 */
public class DGAdEvent {
    private final DGAdType mAdType;

    public DGAdEvent(DGAdType adType) {
        mAdType = adType;
    }

    public DGAdType getAdType() {
        return mAdType;
    }
}
