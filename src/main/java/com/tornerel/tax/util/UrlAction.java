/*
 * Lists the ways a tapped link can be opened. Each constant pairs a test on the URI with the
 * action that opens it, mostly a view intent dispatched through UrlUtils. The tests overlap:
 * FOLLOW_DEEP_LINK accepts every non-web scheme, including the ones the phone, market and intent
 * actions take. OPEN_NATIVE_BROWSER and HANDLE_SHARE_TWEET test exactly the same thing.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

/** How UrlHandler may open a click-through URL; each action says which URLs it takes. */
public enum UrlAction {
    HANDLE_PHONE_SCHEME {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Exact, case-sensitive scheme match, so a URI with no scheme (null) is never taken.
            return Arrays.asList("tel", "voicemail", "sms", "mailto", "geo").contains(uri.getScheme());
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception {
            UrlUtils.dispatchIntent(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    },
    OPEN_APP_MARKET {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Either test alone is enough, so an https link on the play.google.com host passes
            // here as well as for the in-app browser.
            return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception {
            UrlUtils.dispatchIntent(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    },
    OPEN_NATIVE_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return UrlUtils.isCustomScheme(uri.toString());
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception {
            UrlUtils.dispatchIntent(context, UrlUtils.buildNativeBrowserIntent(uri));
        }
    },
    OPEN_IN_APP_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Only plain web links, with the scheme compared case-sensitively.
            return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception {
            UrlUtils.openInTaxBrowser(context, uri, null);
        }
    },
    HANDLE_SHARE_TWEET {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return UrlUtils.isCustomScheme(uri.toString());
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception {
            // The share intent is wrapped in an untitled chooser, so the user picks the app.
            UrlUtils.dispatchIntent(context, Intent.createChooser(UrlUtils.buildShareTweetIntent(uri), null));
        }
    },
    FOLLOW_DEEP_LINK_WITH_FALLBACK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return "intent".equals(uri.getScheme());
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception {
            // A false result from the intent-URI handler becomes a LoadException, so the caller
            // sees the failure as an error.
            if (!UrlUtils.handleIntentUri(context, null, uri.toString())) {
                throw new LoadException("no activity for " + uri);
            }
        }
    },
    FOLLOW_DEEP_LINK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            String scheme = uri.getScheme();
            return scheme != null && !"http".equals(scheme) && !"https".equals(scheme);
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception {
            UrlUtils.dispatchIntent(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    },
    NOOP {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            // Never matches, so its empty action runs only if a caller invokes it directly.
            return false;
        }

        @Override
        public void handleUrl(UrlHandler handler, Context context, Uri uri) {
        }
    };

    public abstract boolean shouldTryHandlingUrl(Uri uri);

    public abstract void handleUrl(UrlHandler handler, Context context, Uri uri) throws Exception;
}
