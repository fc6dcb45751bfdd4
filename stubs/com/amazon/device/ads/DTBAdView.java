// Stand-in for Amazon Publisher Services (ad service, not rebuilt): the view that renders a won
// bid. fetchAd answers loaded then impression, one main-looper turn apart; an empty markup fails.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class DTBAdView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(final String markup) {
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(markup)) {
                listener.onAdFailed(this);
                return;
            }
            listener.onAdLoaded(this);
            MAIN.post(() -> {
                if (listener != null) listener.onImpressionFired(this);
            });
        });
    }

    public void destroy() {
        listener = null;
    }
}
