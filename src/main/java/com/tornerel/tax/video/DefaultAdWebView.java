package com.tornerel.tax.video;

import android.content.Context;

import com.tornerel.tax.util.UrlUtils;

/** The default ad web view: JavaScript dialogs are confirmed (TaxJsDialogClient). */
public class DefaultAdWebView extends AdWebView {
    public DefaultAdWebView(Context context) {
        super(context);
        UrlUtils.applyWebChromeClient(this);
    }
}
