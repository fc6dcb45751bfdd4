/*
 * Defines what a banner ad adapter must do. A subclass loads a banner from a context and a data
 * map. It then reports load, failure, click, expand, collapse, leaving the app and impression
 * events through the listener interface.
 */
package com.melteno.tactic.owl.base.event;

import android.content.Context;
import android.view.View;

import com.melteno.tactic.owl.base.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdBannerCustomEvent extends DGAdCustomEvent {
    public interface DGAdBannerCustomEventListener {
        void onBannerLoaded(View banner);

        void onBannerFailed(DGAdErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();

        void onLeaveApplication();

        void onBannerImpression();
    }

    /**
     * Starts null and changes only through setAdListener, so callers of getAdListener must handle
     * null. The listener passed to loadBanner is a separate argument that this class does not
     * store here.
     */
    private DGAdBannerCustomEventListener mAdListener = null;

    public DGAdBannerCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdBannerCustomEventListener listener) {
        mAdListener = listener;
    }

    public abstract void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> data);

    public boolean isAutoLogImpression() {
        return false;
    }

}
