/*
 * Builds the back and forward triangle icons in code, shading each one by whether that move is
 * possible.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/** The in-app browser's back and forward arrows, drawn in code: dark when usable, grey when not. */
public enum ArrowDrawable {
    /**
     * Each constant fixes the direction, then whether it is enabled; the UN constants are the
     * greyed forms.
     */
    LEFT_ARROW(true, true),
    UNLEFT_ARROW(true, false),
    RIGHT_ARROW(false, true),
    UNRIGHT_ARROW(false, false);

    public final boolean left;
    public final boolean enabled;

    ArrowDrawable(boolean left, boolean enabled) {
        this.left = left;
        this.enabled = enabled;
    }

    /**
     * The triangle is drawn in a 100 by 100 box that PathShape scales to the drawable bounds. A
     * left arrow points at (0,50) with its base on x=100, and a right arrow mirrors it. Either
     * icon asks for 24dp in each direction.
     */
    public Drawable createDrawable(Context context) {
        Path path = new Path();
        if (left) {
            path.moveTo(0, 50);
            path.lineTo(100, 0);
            path.lineTo(100, 100);
        } else {
            path.moveTo(100, 50);
            path.lineTo(0, 0);
            path.lineTo(0, 100);
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 100, 100));
        drawable.getPaint().setColor(enabled ? Color.DKGRAY : Color.LTGRAY);
        int size = UrlUtils.dpToPx(context, 24);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }
}
