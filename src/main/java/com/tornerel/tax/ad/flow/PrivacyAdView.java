/*
 * Shows an HTML ad in a web view inside a host FrameLayout, with a 14 dp privacy icon and an
 * optional label, and reports the impression only after the ad has been on screen and unobscured
 * for enough one-second polls. doLoad runs on the main thread: it picks a web view implementation
 * from the response title, builds the layout, notifies the listener, starts OMID session setup on
 * a worker handler when enabled, and registers LayoutVisibilityListener. That listener loads the
 * HTML and starts checkVisibility. The first click sets openInBrowser, after which URL loads
 * inside the web view are opened instead of reported.
 */
package com.tornerel.tax.ad.flow;

import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerel.tax.R;
import com.tornerel.tax.cache.CacheEntry;
import com.tornerel.tax.cache.EventReporter;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.omid.OmidScriptLoader;
import com.tornerel.tax.omid.OmidScriptTask;
import com.tornerel.tax.util.CommonUtils;
import com.tornerel.tax.util.Handlers;
import com.tornerel.tax.video.AdWebView;
import com.tornerel.tax.video.DefaultAdWebView;
import com.tornerel.tax.view.WebViewAdView;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAdView extends BaseAdView {

    public FrameLayout container;

    /**
     * Null until doLoad runs; buildLayout and checkVisibility rely on it being assigned.
     */
    public AdWebView webView;
    public boolean layoutDone = false;
    /**
     * Set by the first onAdClick; from then on onLoadUrl opens URLs through handleClick.
     */
    public boolean openInBrowser;
    /**
     * Set once the showTime threshold is reached. After that a poll that finds the ad off screen
     * closes it.
     */
    public boolean visibilityConfirmed;
    /**
     * Limits the title-bearing event sent from onLoadUrl before any click to one.
     */
    public boolean dataReported;

    public PrivacyAdView(String adKey, AdResponse adResponse, FrameLayout container) {
        super(adKey, adResponse);
        this.container = container;
    }

    /**
     * Requires webView to be set. The wrapper RelativeLayout is centred in the container, holds
     * the web view at the ad size, and puts the icon at its top-left because no rules are added.
     */
    public void buildLayout() {
        View webView = this.webView;
        RelativeLayout layoutWithHeight = new RelativeLayout(container.getContext());
        FrameLayout.LayoutParams params;
        boolean showLabel = false;
        if (adWidth > 0 && adHeight > 0) {
            int heightDelta;
            // Extra height for the label, as a percentage of the ad height.
            if (adResponse != null
                    && adResponse.placement != null
                    && adResponse.placement.asset != null
                    && adResponse.placement.asset.version > 0
                    && adResponse.placement.asset.version <= 100) {
                // Example: version 20 and adHeight 250 give heightDelta 50, so the wrapper is 300
                // dp tall while the web view keeps 250 dp. The label then sits in the bottom 50
                // dp. A version outside 1..100 means no extra height and no label.
                heightDelta = adResponse.placement.asset.version * adHeight / 100;
                showLabel = true;
                params = new FrameLayout.LayoutParams(
                        CommonUtils.dpToPixel(container.getContext(), adWidth),
                        CommonUtils.dpToPixel(container.getContext(), adHeight + heightDelta));
            } else {
                params = new FrameLayout.LayoutParams(
                        CommonUtils.dpToPixel(container.getContext(), adWidth),
                        CommonUtils.dpToPixel(container.getContext(), adHeight));
            }
        } else {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, used when the ad size is unknown.
            params = new FrameLayout.LayoutParams(-1, -2);
        }
        params.gravity = Gravity.CENTER;
        container.addView(layoutWithHeight, params);
        RelativeLayout.LayoutParams layoutDetailParams;
        if (adWidth > 0 && adHeight > 0) {
            layoutDetailParams = new RelativeLayout.LayoutParams(
                    CommonUtils.dpToPixel(container.getContext(), adWidth),
                    CommonUtils.dpToPixel(container.getContext(), adHeight));
        } else {
            layoutDetailParams = new RelativeLayout.LayoutParams(-1, -2);
        }
        layoutWithHeight.addView(webView, layoutDetailParams);
        ImageView closeView = new ImageView(webView.getContext());
        closeView.setImageResource(R.drawable.tornerel_ic_privacy);
        closeView.setOnClickListener(new PresenterClickListener(this));
        int closeSize = CommonUtils.dpToPixel(webView.getContext(), 14);
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        layoutWithHeight.addView(closeView, closeLayoutParams);
        if (showLabel) {
            TextView textView = new TextView(container.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(8.0F);
            textView.setText(adResponse.placement.asset.name);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(-1, -2);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutWithHeight.addView(textView, closeParams);
        }

        this.webView.setWebViewListener(new AdWebView.AdWebViewListener() {
            @Override
            public void onAdClick(CacheEntry cacheEntry) {
                LogUtil.v(StringCipher.decrypt(new byte[]{}, new byte[]{-68, 23}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{}));
                PrivacyAdView.setOpenInBrowser(PrivacyAdView.this, true);
                if (listener != null) {
                    listener.onAdClicked();
                }
                reportEvent(adResponse.videoUrls, cacheEntry);
            }

            @Override
            public void onLoadUrl(String url) {
                LogUtil.v(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{}) + url);
                if (openInBrowser) {
                    handleClick(container.getContext(), url);
                } else if (!dataReported) {
                    JSONObject eventData = new JSONObject();

                    try {
                        eventData.put(StringCipher.decrypt(new byte[]{}, new byte[]{-73, 101}), adResponse.title);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    EventReporter.reportEventWithExtras(PrivacyAdView.this.webView.getContext(),
                            adResponse.videoUrl, StringCipher.decrypt(new byte[]{}, new byte[]{}), 0L,
                            adSlot, eventData, null);
                    dataReported = true;
                }
            }

            @Override
            public void onDestroy() {
                visibilityCheckStopped = true;
                if (adSession != null) {
                    adSession.finish();
                    adSession = null;
                }
            }
        });
    }

    /**
     * webView is declared as AdWebView, so the instanceof test is true exactly when it is
     * non-null. Only a null webView takes the single-check branch at the end.
     */
    public void checkVisibility(final ViewGroup root) {
        if (webView instanceof AdWebView) {
            // A poll already posted still runs once after onDestroy; its rescheduling call then
            // returns here.
            if (visibilityCheckStopped) {
                return;
            }

            // Re-checks every second until the ad has been visible long enough.
            Handlers.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-6, 121}),
                            StringCipher.decrypt(new byte[]{}, new byte[]{}) + isVisibleOnScreen(container)
                                    + StringCipher.decrypt(new byte[]{83}, new byte[]{})
                                    + adWidth + StringCipher.decrypt(new byte[]{-106}, new byte[]{})
                                    + adHeight + StringCipher.decrypt(new byte[]{76}, new byte[]{})
                                    + CommonUtils.isViewObscured(container, adSlot, CommonUtils.dpToPixel(root.getContext(), adWidth), CommonUtils.dpToPixel(root.getContext(), adHeight)));
                    if (isVisibleOnScreen(container)) {
                        if (CommonUtils.isViewObscured(container,
                                adSlot, CommonUtils.dpToPixel(root.getContext(), adWidth), CommonUtils.dpToPixel(root.getContext(), adHeight))) {
                            checkVisibility(root);
                        } else if (visibilityConfirmed) {
                            checkVisibility(root);
                        } else {
                            // With showTime 3, three visible, unobscured polls give checkCount 1,
                            // 2, 3 and the third reports the impression. Obscured or hidden polls
                            // neither count nor reset, so the seconds need not be consecutive. A
                            // missing config or a showTime of 0 reports on the first qualifying
                            // poll.
                            ++checkCount;
                            int checkTimes = 0;
                            if (adSlot != null
                                    && adSlot.config != null
                                    && adSlot.config.timing != null) {
                                checkTimes = adSlot.config.timing.showTime;
                            }

                            if (checkCount >= checkTimes) {
                                PrivacyAdView.setVisibilityConfirmed(PrivacyAdView.this, true);
                                reportImpression();
                                checkVisibility(root);
                            } else {
                                checkVisibility(root);
                            }
                        }
                    } else if (!visibilityConfirmed) {
                        checkVisibility(root);
                    } else {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                }
            }, 1000L);
        } else if (isVisibleOnScreen(container)
                && !CommonUtils.isViewObscured(container, adSlot,
                CommonUtils.dpToPixel(root.getContext(), adWidth),
                CommonUtils.dpToPixel(root.getContext(), adHeight))) {
            reportImpression();
        }
    }

    /**
     * All three conditions must hold: the view and its ancestors are visible, its laid-out size is
     * at least the ad size in pixels, and its clipped on-screen rectangle is at least that size.
     * If dpToPixel maps 320×50 dp to 640×100 px, a container with only 80 px showing fails. A size
     * of 0 makes the size checks pass trivially, but the view must still have a visible rectangle.
     */
    public final boolean isVisibleOnScreen(View view) {
        if (view.getVisibility() == View.VISIBLE && view.isShown()) {
            int widthPx = CommonUtils.dpToPixel(view.getContext(), adWidth);
            int heightPx = CommonUtils.dpToPixel(view.getContext(), adHeight);
            if (view.getWidth() >= widthPx && view.getHeight() >= heightPx) {
                Rect rect = new Rect();
                if (!view.getGlobalVisibleRect(rect)) {
                    return false;
                } else {
                    return rect.width() >= widthPx && rect.height() >= heightPx;
                }
            } else {
                return false;
            }
        } else {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }
    }

    @Override
    public void doLoad() {
        Handlers.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adResponse.title.contains(StringCipher.decrypt(new byte[]{}, new byte[]{88, 97}))) {
                        webView = new WebViewAdView(container.getContext());
                    } else {
                        webView = new DefaultAdWebView(container.getContext());
                    }

                    // Must follow the web view assignment, since buildLayout adds and configures
                    // webView.
                    buildLayout();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }

                    // Cleared so the newly registered layout listener loads the HTML for this
                    // load.
                    layoutDone = false;
                    // OMID setup runs only when the response enables it and no session exists yet.
                    // If workerHandler is null the task is skipped and no session is created.
                    if (adResponse.enabled && adSession == null) {
                        final String url = "https://203.0.113.10:8990/omid_validation_verification_script_v1.js";
                        SessionContainer sessionContainer = new SessionContainer(PrivacyAdView.this, adResponse.enabled);
                        OmidScriptTask task = new OmidScriptTask(new OmidScriptLoader(), url, sessionContainer);
                        Handler handler = Handlers.workerHandler;
                        if (handler != null) {
                            handler.post(task);
                        }
                    }

                    // Registered after the views are added, so the first layout callback sees the
                    // built hierarchy.
                    final ViewTreeObserver treeObserver = container.getViewTreeObserver();
                    if (treeObserver.isAlive()) {
                        treeObserver.addOnGlobalLayoutListener(new LayoutVisibilityListener(PrivacyAdView.this, treeObserver));
                    }
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onAdLoadFailed(TorneRelAdError.internalError(StringCipher.decrypt(new byte[]{}, new byte[]{})));
                    }
                }
            }
        });
    }

    /**
     * Static setters used by listeners and inner classes to change state; each returns the flag it
     * was given.
     */
    public static boolean setLayoutDone(PrivacyAdView privacyAdView, boolean flag) {
        privacyAdView.layoutDone = flag;
        return flag;
    }

    public static boolean setOpenInBrowser(PrivacyAdView privacyAdView, boolean flag) {
        privacyAdView.openInBrowser = flag;
        return flag;
    }

    public static boolean setVisibilityConfirmed(PrivacyAdView privacyAdView, boolean flag) {
        privacyAdView.visibilityConfirmed = flag;
        return flag;
    }

}
