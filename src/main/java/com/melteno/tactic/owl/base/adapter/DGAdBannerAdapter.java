/*
 * Wraps one platform banner. The constructor asks DGAdBannerFactory for the platform's event and
 * registers this adapter as its listener; when no unit id was set, it takes one from the event.
 * loadAd checks it is on the UI thread, clears the loaded flag and starts the event's load. An
 * invalidated adapter or a throwing load ends in onBannerFailed. Each event callback is re-posted
 * to the main thread and checked there against the listener current at that moment. invalidate
 * releases the event, and nothing here sets it again, so the adapter stays invalid.
 */
package com.melteno.tactic.owl.base.adapter;

import android.text.TextUtils;
import android.view.View;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdBannerCustomEvent;
import com.melteno.tactic.owl.base.factory.DGAdBannerFactory;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.Map;

/**
 * Adapter for one banner from one platform: builds the platform's banner custom event and relays
 * its callbacks to the listener on the main thread (the banner counterpart of
 * DGAdInterstitialAdapter).
 */
public class DGAdBannerAdapter extends DGAdAdapter implements
        DGAdBannerCustomEvent.DGAdBannerCustomEventListener {

    /**
     * Null when the factory has no banner event for the platform, or after invalidate;
     * isInvalidated reports true in both cases.
     */
    private DGAdBannerCustomEvent mCustomEvent = null;
    /**
     * May be null or replaced through setListener; each posted callback reads it when it runs, not
     * when it was posted.
     */
    private DGAdBannerAdapterListener mListener;

    public DGAdBannerAdapter(String platformId, Map<String, Object> extras, DGAdType type,
                             DGAdBannerAdapterListener listener) {
        super(platformId, extras, type);
        mListener = listener;
        mCustomEvent = DGAdBannerFactory.buildCustomEvent(getPlatform());
        if (mCustomEvent != null) {
            mCustomEvent.setAdListener(this);
            // Only when the base class left the unit id empty does the event derive one from the
            // extras.
            if (TextUtils.isEmpty(mNetworkUnitId)) {
                mNetworkUnitId = mCustomEvent.sdkPlacementId(extras);
            }
        }
    }

    public void setListener(DGAdBannerAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();
        // An invalidated adapter reports INTERNAL_ERROR through the usual posted failure path
        // instead of calling into a null event.
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Cleared so that the first onBannerLoaded after this load is relayed.
        mLoaded = false;
        // An exception thrown synchronously by the platform's load goes to the handler and becomes
        // an INTERNAL_ERROR failure; the stack trace is printed only when the debugger setting is
        // on.
        try {
            mCustomEvent.loadBanner(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdHandler.INSTANCE.onException(e);
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
            if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        // Errors from onInvalidate are reported but do not stop the teardown: the event is still
        // dropped and the base invalidate still runs.
        if (mCustomEvent != null) {
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }
        mCustomEvent = null;
        super.invalidate();
    }

    @Override
    public void onBannerLoaded(final View banner) {
        // self holds the adapter for the anonymous Runnable, where this would be the Runnable
        // itself.
        final DGAdBannerAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                // Drops duplicate load callbacks: only the first one after loadAd marks the
                // adapter loaded and notifies the base class and the listener.
                if (!mLoaded) {
                    mLoaded = true;
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onBannerLoaded(self, banner);
                    }
                }
            }
        });
    }

    @Override
    public void onBannerFailed(final DGAdErrorCode errorCode) {
        final DGAdBannerAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                // Failures use no flag, so each failure callback reaches the base class first and
                // then the listener.
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onBannerFailed(self, errorCode);
                }
            }
        });
    }

    /**
     * Click, expand, collapse, leave-application and impression callbacks reach only the listener;
     * the base class is not told about them.
     */
    @Override
    public void onBannerClicked() {
        final DGAdBannerAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerClicked(self);
                }
            }
        });
    }

    @Override
    public void onBannerExpanded() {
        final DGAdBannerAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerExpanded(self);
                }
            }
        });
    }

    @Override
    public void onBannerCollapsed() {
        final DGAdBannerAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerCollapsed(self);
                }
            }
        });
    }

    @Override
    public void onLeaveApplication() {
        final DGAdBannerAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(self);
                }
            }
        });
    }

    @Override
    public void onBannerImpression() {
        final DGAdBannerAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerImpression(self);
                }
            }
        });
    }

    /**
     * Every method is called on the main thread through a post.
     */
    public interface DGAdBannerAdapterListener {
        /**
         * banner is the view exactly as the custom event passed it to onBannerLoaded.
         */
        void onBannerLoaded(DGAdBannerAdapter adapter, View banner);

        void onBannerFailed(DGAdBannerAdapter adapter, DGAdErrorCode errorCode);

        void onBannerClicked(DGAdBannerAdapter adapter);

        void onBannerCollapsed(DGAdBannerAdapter adapter);

        void onLeaveApplication(DGAdBannerAdapter adapter);

        void onBannerExpanded(DGAdBannerAdapter adapter);

        void onBannerImpression(DGAdBannerAdapter adapter);
    }
}
