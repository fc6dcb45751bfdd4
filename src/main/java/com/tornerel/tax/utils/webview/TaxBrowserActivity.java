/*
 * Builds a web view above a four-button bar in code and loads the URL from urlFromIntent, which a
 * subclass can override to read another extra. The web view and the arrow buttons are public
 * fields, and the web clients receive the activity itself. The web view is destroyed with the
 * activity.
 */
package com.tornerel.tax.utils.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.k.webclient.TaxBrowserChromeClient;
import com.tornerel.tax.k.webclient.TaxBrowserViewClient;
import com.tornerel.tax.util.ArrowDrawable;

import android.webkit.WebView;

/** The in-app browser: a web view and a bar with back, forward, reload and close. */
public class TaxBrowserActivity extends Activity {
    public WebView webView;
    public ImageButton backButton;
    public ImageButton forwardButton;

    /** The URL, under the extra key UrlUtils.openInTaxBrowser writes it with. */
    public String urlFromIntent() {
        return getIntent().getStringExtra(StringCipher.decrypt(new byte[]{}, new byte[]{-98, 29}));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TaxBrowserViewClient(this));
        webView.setWebChromeClient(new TaxBrowserChromeClient(this));
        // Height 0 with weight 1 gives the web view all the height left over after the bar, which
        // wraps its content.
        root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        // Both arrows start in their grey form. The click handlers still check the history, so a
        // tap with nowhere to go does nothing.
        backButton = addButton(bar, ArrowDrawable.UNLEFT_ARROW.createDrawable(this));
        backButton.setOnClickListener(v -> { if (webView.canGoBack()) webView.goBack(); });
        forwardButton = addButton(bar, ArrowDrawable.UNRIGHT_ARROW.createDrawable(this));
        forwardButton.setOnClickListener(v -> { if (webView.canGoForward()) webView.goForward(); });
        addButton(bar, getDrawable(android.R.drawable.ic_popup_sync)).setOnClickListener(v -> webView.reload());
        addButton(bar, getDrawable(android.R.drawable.ic_menu_close_clear_cancel)).setOnClickListener(v -> finish());
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        String url = urlFromIntent();
        // With no URL the activity closes at once; onDestroy still runs, and the web view already
        // exists by then.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Width 0 and weight 1 give each button an equal share of the bar, a quarter each with the
     * four added here.
     */
    public ImageButton addButton(LinearLayout bar, android.graphics.drawable.Drawable icon) {
        ImageButton button = new ImageButton(this);
        button.setImageDrawable(icon);
        bar.addView(button, new LinearLayout.LayoutParams(0, -2, 1f));
        return button;
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
