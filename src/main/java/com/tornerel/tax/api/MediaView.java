package com.tornerel.tax.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container the host supplies for a native ad's icon or media. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
