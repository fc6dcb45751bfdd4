package com.tornerel.tax.view;

import android.content.Context;
import android.graphics.Color;

import com.tornerel.tax.video.AdWebView;

/** The ad web view for creatives that draw their own frame: transparent, without scroll bars. */
public class WebViewAdView extends AdWebView {
    public WebViewAdView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
