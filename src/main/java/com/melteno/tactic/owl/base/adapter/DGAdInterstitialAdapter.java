/*
 * Wraps a platform-specific interstitial custom event, built by a factory from the base adapter's
 * platform, and relays its callbacks to one Listener. loadAd and showAd call
 * DGAdAssert.checkUiThread first. loadAd clears mLoaded, announces the start, then hands the
 * context and getInfo() to the custom event. Each custom-event callback is posted through
 * DGAdHandler.postInMain before reaching the base adapter hooks and the listener. invalidate drops
 * the custom event, after which isInvalidated is true and loadAd reports INTERNAL_ERROR instead of
 * loading.
 */
package com.melteno.tactic.owl.base.adapter;

import android.text.TextUtils;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.bidding.DGAdBidResult;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdInterstitialCustomEvent;
import com.melteno.tactic.owl.base.factory.DGAdInterstitialFactory;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.Map;

/**
 * InterstitialAdapter as an adapter for interstitial
 */
public class DGAdInterstitialAdapter extends DGAdAdapter implements
        DGAdInterstitialCustomEvent.Listener {

    /**
     * Leaves mCustomEvent null, so an instance made this way is invalidated from the start and
     * loadAd only reports INTERNAL_ERROR.
     */
    protected DGAdInterstitialAdapter() {
        super();
        mCustomEvent = null;
        mListener = null;
    }

    public DGAdInterstitialAdapter(String platformId,
                                   Map<String, Object> extras, DGAdType type,
                                   Listener listener) {
        super(platformId, extras, type);
        mListener = listener;

        // setAdListener(this) routes the custom event's callbacks into the Listener methods of
        // this adapter.
        mCustomEvent = DGAdInterstitialFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);

        // The custom event's placement id is read from extras only when the base constructor left
        // mNetworkUnitId null or empty, so an id already set there wins.
        if (TextUtils.isEmpty(mNetworkUnitId)) {
            mNetworkUnitId = mCustomEvent.sdkPlacementId(extras);
        }
    }

    /**
     * Null in the protected constructor and after invalidate; isInvalidated treats null as
     * invalid.
     */
    private DGAdInterstitialCustomEvent mCustomEvent = null;
    private Listener mListener;

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Show an interstitial
     */
    public void showAd() {
        DGAdAssert.checkUiThread();

        if (mCustomEvent != null) {
            mCustomEvent.showInterstitial();
        } else {
            DGAdLog.e("DGAdInterstitialAdapter: mCustomEvent == null! %s", mPlatformId);
        }
    }

    public void loadAd() {
        DGAdAssert.checkUiThread();

        // The failure is posted to the main thread, so the listener hears of it after loadAd
        // returns, not during it.
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Reset so the next onInterstitialLoaded is accepted; that callback ignores repeats while
        // mLoaded is true.
        mLoaded = false;
        if (mListener != null) {
            mListener.onInterstitialStartLoad();
        }

        // Only exceptions thrown synchronously by loadInterstitial land here; they are reported
        // and turned into an INTERNAL_ERROR failure, with a stack trace only when the debugger
        // setting is on.
        try {
            mCustomEvent.loadInterstitial(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdHandler.INSTANCE.onException(e);
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
            if (DataTransferStation.getSettings().isDebuggerEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public void notifyWin(DGAdBidResult dgAdBidResult) {
        if (mCustomEvent != null) {
            mCustomEvent.notifyWin(dgAdBidResult);
        }
    }

    public void notifyLoss(DGAdBidResult dgAdBidResult) {
        if (mCustomEvent != null) {
            mCustomEvent.notifyLoss(dgAdBidResult);
        }
    }

    /**
     * Get an indicator of the interstitial timeliness
     */
    public boolean isExpired() {
        // With no custom event, as after invalidate, the ad counts as expired.
        if (mCustomEvent != null) {
            return mCustomEvent.isExpired();
        }
        return true;
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    @Override
    public void invalidate() {
        // Exceptions from onInvalidate are passed to the handler so mCustomEvent is still cleared
        // and the base invalidate still runs.
        DGAdAssert.checkUiThread();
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
    public void onInterstitialLoaded(String creativeId) {
        // setCreativeId
        setCreativeId(creativeId);

        // The creative id above is set on the calling thread; bid and load notification wait for
        // the posted task.
        final DGAdInterstitialAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                // Duplicate load callbacks are delivered once: if the custom event reports loaded
                // twice, the first task sets mLoaded, copies the bid and notifies; the second
                // finds mLoaded true and does nothing until loadAd resets it.
                if (!mLoaded) {
                    mLoaded = true;
                    // If invalidate ran before this task, no bid is copied and the platform id
                    // goes to the exception handler, but the load is still signalled.
                    if (mCustomEvent != null) {
                        setBid(mCustomEvent.getBid());
                    } else {
                        if (getPlatformId() != null) {
                            DGAdHandler.INSTANCE.onException(getPlatformId());
                        }
                    }
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onInterstitialLoaded(self);
                    }
                }
            }
        });
    }

    @Override
    public void onInterstitialFailed(final DGAdErrorCode errorCode) {
        final DGAdInterstitialAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                // The base failure hook runs before the listener, and every failure is delivered,
                // with no deduplication.
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onInterstitialFailed(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onInterstitialShown() {
        final DGAdInterstitialAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialShown(self);
                }
            }
        });
    }

    @Override
    public void onInterstitialClicked() {
        final DGAdInterstitialAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(self);
                }
            }
        });
    }

    @Override
    public void onLeaveApplication() {
        final DGAdInterstitialAdapter self = this;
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
    public void onInterstitialDismissed() {
        final DGAdInterstitialAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDismissed(self);
                }
            }
        });
    }

    @Override
    public void onInterstitialExpired() {
        final DGAdInterstitialAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialExpired(self);
                }
            }
        });
    }

    @Override
    public void onRevenuePaid(double revenue, String currency) {
        // Only positive revenue updates the floor eCPM and currency, synchronously; for revenue
        // 0.0 the old floor stays but the listener is still notified.
        if (revenue > 0) {
            setFloorEcpm(revenue);
            setFloorCurrency(currency);
        }
        final DGAdInterstitialAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRevenuePaid(self);
                }
            }
        });
    }

    /**
     * onInterstitialStartLoad is the one method called directly from loadAd on the UI thread
     * rather than posted, and the only one without the adapter argument.
     */
    public interface Listener {
        void onInterstitialLoaded(DGAdInterstitialAdapter adapter);

        void onInterstitialStartLoad();

        void onInterstitialShown(DGAdInterstitialAdapter adapter);

        void onInterstitialFailed(DGAdInterstitialAdapter adapter,
                                  DGAdErrorCode errorCode);

        void onInterstitialClicked(DGAdInterstitialAdapter adapter);

        void onInterstitialDismissed(DGAdInterstitialAdapter adapter);

        void onInterstitialExpired(DGAdInterstitialAdapter adapter);

        void onLeaveApplication(DGAdInterstitialAdapter adapter);

        void onRevenuePaid(DGAdInterstitialAdapter adapter);
    }
}
