/*
 * Puts the game's main view into sticky immersive mode, hiding the status and navigation bars
 * while laying content out behind them. The view is held weakly and set through setMainView;
 * hideSystemUI does nothing before that or after the view is collected, and it applies the flags
 * on the main thread, posting to the view when called from another thread.
 */
package com.raldefen.android.common.support;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Full-screen (immersive) mode on the game's main view.
 */
public class UISupport {
    private static final UISupport sInstance = new UISupport();
    private WeakReference<ViewGroup> mMainView = new WeakReference<>(null);

    public static UISupport getInstance() {
        return sInstance;
    }

    public void setMainView(ViewGroup mainView) {
        mMainView = new WeakReference<>(mainView);
    }

    /** Hides the status and navigation bars; a swipe shows them for a moment. */
    public void hideSystemUI() {
        final View view = mMainView.get();
        if (view == null) {
            return;
        }
        // The LAYOUT_ flags lay content out as if the bars were hidden, so the layout does not
        // jump when a swipe brings them back.
        Runnable hide = () -> view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // View changes must happen on the UI thread; view.post queues the change there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hide.run();
        } else {
            view.post(hide);
        }
    }
}
