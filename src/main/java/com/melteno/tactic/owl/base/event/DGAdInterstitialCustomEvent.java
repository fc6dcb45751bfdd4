/*
 * Defines what an interstitial adapter must do. The caller loads with a context, a listener and a
 * data map, can check isReady, then calls showInterstitial. The subclass reports load, failure,
 * click, show, dismiss, expiry, leaving the app and paid revenue through Listener.
 */
package com.melteno.tactic.owl.base.event;

import android.content.Context;

import com.melteno.tactic.owl.base.type.DGAdErrorCode;

import java.util.Map;

public abstract class DGAdInterstitialCustomEvent extends DGAdCustomEvent {
    public interface Listener {
        void onInterstitialLoaded(String sdkPlacementId);

        void onInterstitialFailed(DGAdErrorCode errorCode);

        void onInterstitialClicked();

        void onInterstitialDismissed();

        void onInterstitialExpired();

        void onInterstitialShown();

        void onLeaveApplication();

        void onRevenuePaid(double revenue, String currency);
    }

    /**
     * Kept apart from the listener passed to loadInterstitial. It starts null and changes only
     * through setAdListener, so callers of getAdListener must expect null.
     */
    private Listener mAdListener = null;

    public Listener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(Listener listener) {
        mAdListener = listener;
    }

    public abstract void loadInterstitial(Context context, Listener listener, Map<String, Object> data);

    public abstract boolean isReady();

    public abstract void showInterstitial();

}
