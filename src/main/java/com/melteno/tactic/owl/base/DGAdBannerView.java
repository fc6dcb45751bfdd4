package com.melteno.tactic.owl.base;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melteno.tactic.owl.base.type.DGAdAnchor;

/**
 * The banner container, placed in the ad parent layout (a RelativeLayout) at the top or bottom
 * edge, anchored left, center or right, with the banner size (dp) set by the host.
 */
public class DGAdBannerView extends FrameLayout {
    private static Point sBannerSize = new Point(320, 50);

    public static void setBannerSize(Point size) {
        if (size != null) {
            sBannerSize = new Point(size);
        }
    }

    public DGAdBannerView(Context context) {
        super(context);
    }

    public void setPosition(boolean top, DGAdAnchor anchor) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(sBannerSize.x), dpToPx(sBannerSize.y));
        params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (anchor == DGAdAnchor.Left) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (anchor == DGAdAnchor.Right) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        setLayoutParams(params);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
