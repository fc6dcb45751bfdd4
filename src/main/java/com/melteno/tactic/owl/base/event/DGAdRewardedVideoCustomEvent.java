/*
 * Defines what a rewarded-video adapter must do, in the same load, isReady and show shape as the
 * interstitial one. Its Listener adds playback errors, completion and the user reward. Besides
 * each instance's own listener, it keeps one static listener, held weakly and shared by every
 * instance.
 */
package com.melteno.tactic.owl.base.event;

import android.content.Context;

import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class DGAdRewardedVideoCustomEvent extends DGAdCustomEvent {
    public interface Listener {
        void onRewardedVideoLoadSuccess(String sdkPlacementId);

        void onRewardedVideoLoadFailure(DGAdErrorCode errorCode);

        void onRewardedVideoStarted();

        void onRewardedVideoPlaybackError(DGAdErrorCode errorCode);

        void onRewardedVideoClicked();

        void onRewardedVideoCompleted();

        void onRewardedVideoClosed();

        void onRewardedVideoExpired();

        void onRevenuePaid(double revenue, String currency);

        void onUserRewarded(DGAdReward reward);
    }

    /**
     * A weak reference, so registering here does not keep the listener alive. Once the listener is
     * collected, getGlobalAdListener returns null, so the owner must keep its own strong
     * reference.
     */
    private static WeakReference<Listener> sAdListener;

    public static void setGlobalAdListener(Listener listener) {
        // Skips re-wrapping when the same object is already registered. Passing null also returns
        // here when none is set or the old one was collected.
        if (getGlobalAdListener() == listener) {
            return;
        }

        if (null == listener) {
            sAdListener = null;
        } else {
            sAdListener = new WeakReference<>(listener);
        }
    }

    public static Listener getGlobalAdListener() {
        WeakReference<Listener> listenerRef = sAdListener;
        if (listenerRef == null) {
            return null;
        }

        return listenerRef.get();
    }

    private Listener mAdListener = null;

    public Listener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(Listener listener) {
        mAdListener = listener;
    }

    public abstract void loadRewardedVideo(Context context, Listener listener, Map<String, Object> data);

    public abstract boolean isReady();

    public abstract void show();

}
