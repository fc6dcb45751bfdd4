/*
 * Shows HTML ads in a WebView with JavaScript on, and passes every link navigation to a listener
 * instead of loading it in place. Taps are recorded into one reused CacheEntry. A press stores its
 * coordinates, and a release adds its own coordinates, the view's height and width, and the time.
 * The listener's onAdClick then receives that entry. Destroying the view tells the listener before
 * the WebView is torn down. Without a listener, taps and links are dropped but navigation is still
 * blocked.
 */
package com.tornerel.tax.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerel.tax.cache.CacheEntry;

/** The web view of an HTML ad: reports a tap (with its touch data) and hands every URL load to its listener. */
public class AdWebView extends WebView {
    public AdWebViewListener listener;
    /**
     * The same entry is handed to onAdClick on every tap, so a listener that keeps it sees it
     * overwritten by the next one.
     */
    public CacheEntry touchInfo = new CacheEntry();

    public interface AdWebViewListener {
        void onAdClick(CacheEntry cacheEntry);

        void onLoadUrl(String url);

        void onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (listener != null) {
                    listener.onLoadUrl(request.getUrl().toString());
                }
                // Returning true cancels the WebView's own load whether or not a listener exists,
                // so the ad page never navigates away.
                return true;
            }
        });
    }

    public void setWebViewListener(AdWebViewListener listener) {
        this.listener = listener;
    }

    public void loadHtmlResponse(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Coordinates are truncated to whole pixels, so a press at (120.7, 45.2) stores "120"
            // and "45".
            touchInfo.name = String.valueOf((int) event.getX());
            touchInfo.url = String.valueOf((int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchInfo.md5 = String.valueOf((int) event.getX());
            touchInfo.path = String.valueOf((int) event.getY());
            touchInfo.suffix = String.valueOf(getHeight());
            touchInfo.extra = String.valueOf(getWidth());
            touchInfo.type = String.valueOf(System.currentTimeMillis());
            if (listener != null) {
                listener.onAdClick(touchInfo);
            }
        }
        // The event still goes to the WebView, so the page gets its clicks and scrolling, which
        // can lead to onLoadUrl.
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        if (listener != null) {
            listener.onDestroy();
        }
        super.destroy();
    }
}
