/*
 * Resolves a URL string by trying each configured UrlAction on the parsed Uri until one accepts it
 * and handles it without throwing. The listener is told of success at most once per handler
 * through the handled flag. When nothing succeeds, notifyFailure reports the last action that
 * threw, or NOOP. A second constructor wraps a Listener and a Callback so both receive each event.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.util.EnumSet;

public class UrlHandler {

    /**
     * EnumSet iterates in the enum's declaration order, not in the order listed here, and that
     * order decides which action is tried first.
     */
    public static final EnumSet<UrlAction> DEFAULT_ACTIONS = EnumSet.of(
            UrlAction.HANDLE_PHONE_SCHEME,
            UrlAction.OPEN_APP_MARKET,
            UrlAction.OPEN_NATIVE_BROWSER,
            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
            UrlAction.FOLLOW_DEEP_LINK
    );

    public interface Listener {
        void onUrlHandled(String url, UrlAction action);
        void onUrlFailed(String url, UrlAction action);
    }

    public EnumSet<UrlAction> actions;

    public Listener listener;

    /**
     * Once set, later successful handle calls still return true but no longer notify the listener.
     * Nothing resets it.
     */
    public boolean handled;

    public UrlHandler(EnumSet<UrlAction> actions, Listener listener) {
        // The copy keeps later changes to the caller's set from affecting this handler.
        this.actions = EnumSet.copyOf(actions);
        this.listener = listener;
        this.handled = false;
    }

    public boolean handle(Context context, String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            StringCipher.decrypt(new byte[]{}, new byte[]{});
            notifyFailure(urlString, null, null);
            return false;
        }
        UrlAction lastFailedUrlAction = UrlAction.NOOP;
        Uri uri = Uri.parse(urlString);

        for (UrlAction urlAction : this.actions) {
            if (urlAction.shouldTryHandlingUrl(uri)) {
                try {
                    urlAction.handleUrl(this, context, uri);
                    // The guard ensures a repeated handle call does not report success twice.
                    if (!handled) {
                        this.listener.onUrlHandled(uri.toString(), urlAction);
                        handled = true;
                    }
                    return true;
                } catch (Exception e) {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-122, -40}), StringCipher.decrypt(new byte[]{}, new byte[]{-55, 94}) + e);
                    lastFailedUrlAction = urlAction;
                }
            }
        }
        StringCipher.decrypt(new byte[]{}, new byte[]{-29, 96});
        notifyFailure(urlString, lastFailedUrlAction, null);

        return false;
    }

    public final void notifyFailure(String urlString, UrlAction urlAction, Throwable throwable) {
        // A null action is replaced by NOOP, so listeners never receive null.
        if (urlAction == null) {
            urlAction = UrlAction.NOOP;
        }
        listener.onUrlFailed(urlString, urlAction);
    }

    public static final Listener NOOP_LISTENER = new Listener() {

        @Override
        public void onUrlHandled(String url, UrlAction urlAction) {

        }

        @Override
        public void onUrlFailed(String url, UrlAction urlAction) {

        }
    };

    public static Listener getNoopListener() {
        return NOOP_LISTENER;
    }

    public static Listener getDefault() {
        return NOOP_LISTENER;
    }

    /** Class set-up (DEFAULT_ACTIONS) happens on this first call. */
    public static void ensureInitialized() {
    }

    public interface Callback {
        void onHandled(String url, UrlAction action);

        void onDismissed(String url, UrlAction action);
    }

    public UrlHandler(EnumSet<UrlAction> actions, final Callback callback, final Listener listener,
                      boolean skipDialog, String adUnitId) {
        // Each event goes to the listener first, then the callback. Both must be non-null when an
        // event fires.
        this(actions, new Listener() {
            @Override
            public void onUrlHandled(String url, UrlAction action) {
                listener.onUrlHandled(url, action);
                callback.onHandled(url, action);
            }

            @Override
            public void onUrlFailed(String url, UrlAction action) {
                listener.onUrlFailed(url, action);
                callback.onDismissed(url, action);
            }
        });
    }

    public boolean handle(Context context, String url, boolean fromUserInteraction) {
        return handle(context, url);
    }

}
