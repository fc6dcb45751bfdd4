/*
 * Shows a full-screen black dialog owned by the given activity. It holds a content frame that
 * fills it, a close button at the top end and a dismiss button centred at the bottom. Both buttons
 * draw above the frame because they are added after it. The three view fields stay null until
 * onCreate runs on the first show() or create(). Callers must therefore show the dialog before
 * filling contentFrame or attaching click handlers.
 */
package com.tornerel.tax.video.endcard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

/** A full-screen dialog over the host activity: a content frame, a close button (top) and a dismiss button (bottom). */
public class EndCardBase extends Dialog {
    public FrameLayout contentFrame;
    public Button closeView;
    public Button dismissView;

    public EndCardBase(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // This is what getHostActivity later returns.
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        contentFrame = new FrameLayout(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        root.addView(contentFrame, new FrameLayout.LayoutParams(-1, -1));
        closeView = new Button(getContext());
        closeView.setText("X");
        root.addView(closeView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dismissView = new Button(getContext());
        dismissView.setText(android.R.string.cancel);
        root.addView(dismissView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    public Activity getHostActivity() {
        return getOwnerActivity();
    }

    public void closeEndCard() {
        dismiss();
    }
}
