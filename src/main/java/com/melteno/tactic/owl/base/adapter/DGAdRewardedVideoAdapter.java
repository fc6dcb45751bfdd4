/*
 * Wraps a platform-specific rewarded-video custom event the same way the interstitial adapter
 * does, adding a static shared adapter and a weakly held global listener. Custom-event callbacks
 * are posted through DGAdHandler.postInMain and delivered to currentListener(): the global
 * listener for the shared instance, mListener for any other. showAd installs the shared adapter as
 * the custom-event class's global listener when none is set, then shows the ad.
 * UpdateGlobalAdapter copies another adapter into the shared instance through the base assign
 * method. Unlike loadAd and invalidate, showAd does not call checkUiThread.
 */
package com.melteno.tactic.owl.base.adapter;

import android.text.TextUtils;

import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.bidding.DGAdBidResult;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;
import com.melteno.tactic.owl.base.factory.DGAdRewardedVideoFactory;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * dgAds
 * RewardedVideoAdapter as an adapter for reward video
 */
public class DGAdRewardedVideoAdapter extends DGAdAdapter implements
        DGAdRewardedVideoCustomEvent.Listener {

    /**
     * Created on first use by getGlobalAdapter; currentListener compares against it by identity to
     * decide which listener receives events.
     */
    private static DGAdRewardedVideoAdapter sAdapter;
    /**
     * Held weakly, so this static field does not keep the listener reachable; once it is
     * collected, events for the shared adapter find no listener and are dropped.
     */
    private static WeakReference<Listener> sAdListener;

    /**
     * Used by getGlobalAdapter to create the shared instance, which starts with no custom event
     * and no listener.
     */
    protected DGAdRewardedVideoAdapter() {
        super();
        mCustomEvent = null;
        mListener = null;
    }

    public DGAdRewardedVideoAdapter(String platformId,
                                    Map<String, Object> extras, DGAdType type, Listener listener) {
        super(platformId, extras, type);
        mListener = listener;

        // setAdListener(this) routes the custom event's callbacks into the Listener methods of
        // this adapter.
        mCustomEvent = DGAdRewardedVideoFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);

        // The placement id is taken from extras only when the base constructor left mNetworkUnitId
        // null or empty.
        if (TextUtils.isEmpty(mNetworkUnitId)) {
            mNetworkUnitId = mCustomEvent.sdkPlacementId(extras);
        }
    }

    private DGAdRewardedVideoCustomEvent mCustomEvent = null;
    private Listener mListener;

    /**
     * Returns null after invalidate or for an instance built with the protected constructor.
     */
    public DGAdRewardedVideoCustomEvent getCustomEvent() {
        return mCustomEvent;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Example: if setListener was called on the shared adapter, its events still go to
     * sAdListener.get(), not to mListener.
     */
    private Listener currentListener() {
        // The shared adapter keeps no listener of its own and reads the weakly held global one.
        return (this == sAdapter) ? getGlobalAdListener() : mListener;
    }

    /**
     * Show an reward video play
     */
    public void showAd() {
        // An existing global listener on the custom-event class is kept; the shared adapter is
        // only filled in when that slot is empty.
        if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() == null) {
            DGAdRewardedVideoCustomEvent.setGlobalAdListener(getGlobalAdapter());
        }
        if (mCustomEvent != null) {
            mCustomEvent.show();
        } else {
            DGAdLog.e("DGAdRewardedVideoAdapter: mCustomEvent == null! %s", mPlatformId);
        }
    }

    public void loadAd() {
        DGAdAssert.checkUiThread();

        // An invalidated adapter reports the failure through a posted task, so the listener hears
        // of it after loadAd returns.
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // mLoaded is reset so the next load success is accepted; the start event goes to mListener
        // directly, never to the global listener.
        mLoaded = false;
        if (mListener != null) {
            mListener.onRewardedVideoStartLoad();
        }

        // Only synchronous exceptions from loadRewardedVideo are caught; they become an
        // INTERNAL_ERROR failure, with a stack trace only when the debugger setting is on.
        try {
            mCustomEvent.loadRewardedVideo(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdHandler.INSTANCE.onException(e);
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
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
     * Get an indicator of the reward video timeliness
     */
    public boolean isExpired() {
        // With no custom event, as after invalidate, the video counts as expired.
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
        // Exceptions from onInvalidate are reported so the field is still cleared and the base
        // invalidate still runs.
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
    public void onRewardedVideoLoadSuccess(String creativeId) {
        //setCreativeId
        setCreativeId(creativeId);

        // The creative id is set at once on the calling thread; the bid, base hook and listener
        // wait for the posted task.
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                // Repeated success callbacks are delivered once until loadAd clears mLoaded; if
                // the custom event is gone by then, the platform id is reported and the load is
                // still signalled.
                if (!mLoaded) {
                    mLoaded = true;
                    if (mCustomEvent != null) {
                        setBid(mCustomEvent.getBid());
                    } else {
                        if (getPlatformId() != null) {
                            DGAdHandler.INSTANCE.onException(getPlatformId());
                        }
                    }
                    onAdapterDidLoad(self);
                    // The listener is resolved when the task runs, so a listener change between
                    // the callback and its execution takes effect.
                    Listener listener = currentListener();
                    if (listener != null) {
                        listener.onRewardedVideoLoadSuccess(self);
                    }
                }
            }
        });
    }

    @Override
    public void onRewardedVideoLoadFailure(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                // The base failure hook runs before the listener, and each failure is delivered
                // without deduplication.
                onAdapterDidFailWithError(self, errorCode);
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoStarted() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRewardedVideoStarted(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoPlaybackError(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRewardedVideoPlaybackError(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRewardedVideoClicked(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRewardedVideoClosed(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRewardedVideoCompleted(self);
                }
            }
        });
    }

    @Override
    public void onUserRewarded(final DGAdReward reward) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onUserRewarded(self, reward);
                }
            }
        });
    }

    @Override
    public void onRevenuePaid(double revenue, String currency) {
        // Only positive revenue updates the floor eCPM and currency; for revenue 0.0 the floor is
        // unchanged but onRevenuePaid is still posted.
        if (revenue > 0) {
            setFloorEcpm(revenue);
            setFloorCurrency(currency);
        }
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRevenuePaid(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoExpired() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdHandler.INSTANCE.postInMain(new Runnable() {
            @Override
            public void run() {
                Listener listener = currentListener();
                if (listener != null) {
                    listener.onRewardedVideoExpired(self);
                }
            }
        });
    }

    /**
     * Built on the first call and then returned unchanged, so every caller shares one instance.
     */
    private static DGAdRewardedVideoAdapter getGlobalAdapter() {
        if (sAdapter == null) {
            sAdapter = new DGAdRewardedVideoAdapter();
        }
        return sAdapter;
    }

    /**
     * A null adapter is logged and ignored; otherwise its state is copied into the existing shared
     * object, whose identity is kept so currentListener still recognises it.
     */
    public static void UpdateGlobalAdapter(DGAdRewardedVideoAdapter adapter) {
        if (adapter == null) {
            DGAdLog.e("UpdateGlobalAdapter is null!");
            return;
        }
        getGlobalAdapter().assign(adapter);
    }

    /**
     * Null when no listener was set, when it was cleared, or when its referent has been collected.
     */
    public static Listener getGlobalAdListener() {
        return (sAdListener == null) ? null : sAdListener.get();
    }

    /**
     * Passing the current listener again keeps the existing reference; null clears it.
     */
    public static void setGlobalAdListener(Listener listener) {
        if (getGlobalAdListener() == listener) {
            return;
        }
        if (listener == null) {
            sAdListener = null;
        } else {
            sAdListener = new WeakReference<>(listener);
        }
        // The shared adapter reads the listener through the weak reference and keeps no copy.
    }

    /**
     * Only onRewardedVideoStartLoad is called directly from loadAd rather than posted; the other
     * methods receive the adapter that raised the event.
     */
    public interface Listener {
//	************RewardedVideo Callback *******/

        void onRewardedVideoStartLoad();

        void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter,
                                        DGAdErrorCode errorCode);

        /**
         * Called before rewarded video show
         */
        void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter);

        /**
         * Called while error occurred during rewarded video show
         */
        void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter,
                                          DGAdErrorCode errorCode);

        void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter);

        /**
         * Called while rewarded video dismiss
         */
        void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter);

        /**
         * Called while rewarded video playback complete
         */
        void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter);

        /**
         * called While user experienced the whole rewarded video
         */
        void onUserRewarded(DGAdRewardedVideoAdapter adapter, DGAdReward reward);


        void onRevenuePaid(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter);

    }
}
