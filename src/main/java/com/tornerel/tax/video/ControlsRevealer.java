/*
 * Runnable that shows the close view and its icon only when closeView and countdownView are both
 * GONE; otherwise, for example while the countdown is still on screen, it does nothing.
 */
package com.tornerel.tax.video;

import android.view.View;

import com.tornerel.tax.ui.TaxVideoActivity;

public class ControlsRevealer implements Runnable {
    public final TaxVideoActivity activity;

    public ControlsRevealer(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.closeView.getVisibility() == View.GONE && activity.countdownView.getVisibility() == View.GONE) {
            activity.closeView.setVisibility(View.VISIBLE);
            activity.closeIcon.setVisibility(View.VISIBLE);
        }

    }
}
