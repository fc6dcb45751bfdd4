// Stand-in for ExoPlayer UI's DefaultTimeBar (its served AAR needs its own resources): a plain View.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

public class DefaultTimeBar extends View {
    public DefaultTimeBar(Context context) {
        super(context);
    }
}
