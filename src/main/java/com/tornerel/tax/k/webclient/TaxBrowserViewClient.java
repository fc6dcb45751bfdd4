/*
 * Drives the in-app browser activity: URL loads pass through UrlHandler with a fixed set of
 * allowed actions, and the back and forward button images follow the WebView's history after each
 * page.
 */
package com.tornerel.tax.k.webclient;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.tax.util.ArrowDrawable;
import com.tornerel.tax.util.UrlAction;
import com.tornerel.tax.util.UrlHandler;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import java.util.EnumSet;

public class TaxBrowserViewClient  extends WebViewClient {

    public TaxBrowserActivity activity;

    /**
     * The actions UrlHandler may take for a link; each call copies this set.
     */
    public static final EnumSet<UrlAction> urlActions = EnumSet
            .of(UrlAction.HANDLE_PHONE_SCHEME,
                    UrlAction.OPEN_APP_MARKET,
                    UrlAction.OPEN_IN_APP_BROWSER,
                    UrlAction.HANDLE_SHARE_TWEET,
                    UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                    UrlAction.FOLLOW_DEEP_LINK);

    public TaxBrowserViewClient(TaxBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        final EnumSet<UrlAction> noRedirectAction = EnumSet.of(UrlAction.NOOP);
        final UrlHandler.Listener urlHandler = UrlHandler.getDefault();
        final EnumSet<UrlAction> generalUrlAction = EnumSet.copyOf(urlActions);
        final UrlHandler.Callback callback = new UrlHandler.Callback() {
            @Override
            public void onHandled(String url,
                                  UrlAction urlAction) {
                // Only in-app-browser links stay in this activity's WebView; any other handled
                // action closes the activity.
                if(urlAction.equals(UrlAction.OPEN_IN_APP_BROWSER)){
                    activity.webView.loadUrl(url);
                }else{
                    activity.finish();
                }
            }

            @Override public void onDismissed(String url,
                                              UrlAction fallbackUrlAction) {
            }

        };

        return new UrlHandler(generalUrlAction, callback, urlHandler, true, null)
                .handle(activity.getApplicationContext(), urlString, true);
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // While a page loads, the forward button shows UNRIGHT_ARROW; onPageFinished switches it
        // to RIGHT_ARROW only when forward history exists.
        activity.forwardButton.setImageDrawable(ArrowDrawable.UNRIGHT_ARROW.createDrawable(activity));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The back image is set both ways because canGoBack can change after every navigation.
        if (view.canGoBack()) {
            activity.backButton.setImageDrawable(ArrowDrawable.LEFT_ARROW.createDrawable(activity));
        } else {
            activity.backButton.setImageDrawable(ArrowDrawable.UNLEFT_ARROW.createDrawable(activity));
        }
        if (view.canGoForward()) {
            activity.forwardButton.setImageDrawable(ArrowDrawable.RIGHT_ARROW.createDrawable(activity));
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // errors are ignored
    }
}
