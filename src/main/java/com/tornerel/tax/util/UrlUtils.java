/*
 * Static helpers that classify URLs, route them to an app activity, the in-app TaxBrowserActivity
 * or a fallback, read a device id from a bound service, and pull values out of XML DOM trees.
 * Routing starts in dispatchIntent, which asks canResolveIntent whether any activity matches; when
 * none does, it falls back to openUri or openInTaxBrowser, and every activity start in this class
 * ends in launchActivity, reached through startActivitySafely or handleIntentUri. Before each
 * start, a context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK added. The DOM helpers
 * build on each other: filterChildNodes does the matching, the findFirst methods take its first
 * result, and getIntAttribute parses what getAttributeValue returns. No state is kept between
 * calls.
 */
package com.tornerel.tax.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import com.tornerel.tax.util.adid.DeviceConfig;
import com.tornerel.tax.util.adid.DeviceInfoProxy;
import com.tornerel.tax.util.adid.ServiceConnectionHolder;
import com.tornerel.tax.k.webclient.TaxJsDialogClient;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UrlUtils {

    /**
     * Each call installs a new TaxJsDialogClient and replaces any chrome client already set on the
     * view.
     */
    public static void applyWebChromeClient(final WebView webView) {
        webView.setWebChromeClient(new TaxJsDialogClient());
    }

    /**
     * Null or empty input returns false without decrypting; otherwise this is a plain prefix test
     * against the decrypted constant.
     */
    public static boolean hasSpecialPrefix(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{-123, -111}))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A string with no scheme makes getScheme() return null, so equals throws; the Throwable catch
     * logs that and the method returns false.
     */
    public static boolean isCustomScheme(String scheme) {
        try {
            if (!TextUtils.isEmpty(scheme)) {
                return Uri.parse(scheme).getScheme().equals(StringCipher.decrypt(new byte[]{}, new byte[]{106, 118}));
            }
        } catch (Throwable t) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), Log.getStackTraceString(t));
        }
        return false;
    }

    /*
     * True if the string is a valid URL, or else if some activity can handle it as an intent.
     */
    public static boolean isUrlOpenable(Context context, String url) {
        boolean openable = false;
        try {
            new URL(url);
            openable = true;
        } catch (Exception ignored) {
        }
        if (!openable) {
            try {
                String action = StringCipher.decrypt(new byte[]{}, new byte[]{});
                Uri uri = Uri.parse(url);
                // The URL counts as openable only if at least one activity matches an intent built
                // from the decrypted action and the parsed URI.
                openable = canResolveIntent(context, new Intent(action, uri));
            } catch (Exception ignored) {
            }
        }
        return openable;
    }

    public static boolean isAllowedHost(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // Both a missing host and an empty host return false. For example "mailto:x" is
                // opaque, so getHost() is null. Otherwise the host must equal one of the two
                // decrypted constants exactly.
                if (uri != null && !TextUtils.isEmpty(uri.getHost()) && (TextUtils.equals(StringCipher.decrypt(new byte[]{}, new byte[]{}), uri.getHost()) || TextUtils.equals(StringCipher.decrypt(new byte[]{}, new byte[]{-87, 94}), uri.getHost()))) {
                    return true;
                }
            }
        } catch (Throwable t) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), Log.getStackTraceString(t));
        }
        return false;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Preconditions.SoftChecks.isPresent(context);
        Preconditions.SoftChecks.isPresent(intent);
        // The strict checks sit inside the try, so anything they throw is caught and dropped, just
        // like a failed start; callers get no sign of whether an activity opened.
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(intent);
            // The platform refuses to start an activity from a non-Activity context unless
            // FLAG_ACTIVITY_NEW_TASK is set.
            if ( !(context instanceof Activity) ) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            launchActivity(context, intent);
        } catch (Throwable th) {
            // ignore
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // If the system service is missing or the lookup throws, active stays null and the method
        // reports no connection.
        NetworkInfo active = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            active = manager.getActiveNetworkInfo();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (active != null && active.isConnected()) {
            return true;
        }
        return false;
    }

    /*
     * Binds to the remote service and reads the device info; must not run on the main thread.
     */
    public static DeviceConfig fetchServiceInfo(Context context) throws Exception {
        // The package lookup below throws NameNotFoundException, a checked exception passed out
        // through the throws clause, when that package is absent, so the method stops before any
        // bind is attempted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(StringCipher.decrypt(new byte[]{}, new byte[]{-10, 49}), new Throwable());
        }
        PackageManager pm = context.getPackageManager();
        pm.getPackageInfo(StringCipher.decrypt(new byte[]{}, new byte[]{47, 62}), 0);

        ServiceConnectionHolder serviceConnection = new ServiceConnectionHolder();
        Intent intent = new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        intent.setPackage(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        boolean bound = false;
        // BIND_AUTO_CREATE creates the service if it is not running. A false result means no
        // connection was made, and that is reported as an IOException.
        bound = context.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        if (!bound) {
            throw new IOException(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        try {
            // The holder supplies the connected binder, and DeviceInfoProxy wraps it to read the
            // advertising id and the tracking flag into one DeviceConfig.
            IBinder binder  = serviceConnection.getBinder();
            DeviceInfoProxy infoService = new DeviceInfoProxy(binder);
            String advertisingId = infoService.getAdvertisingId();
            boolean limitAdTracking = infoService.isLimitAdTrackingEnabled(true);
            DeviceConfig config = new DeviceConfig(advertisingId, limitAdTracking);
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{})
                    + config.advertisingId + StringCipher.decrypt(new byte[]{}, new byte[]{5, 125}) + config.limitAdTracking);

            return config;
        } catch (Exception e) {
            throw e;
        } finally {
            // The finally block unbinds on both the success path and the rethrow path, so the
            // connection is released however the try exits.
            context.unbindService(serviceConnection);
        }
    }

    public static Integer getIntAttribute(final Node node, final String name) {
        Integer value = null;
        if (node != null) {
            try {
                // If the node has no such attribute, parseInt(null) throws NumberFormatException,
                // which is caught and gives null. So does a non-integer value: "12" gives 12,
                // while "1.5" or "x" gives null.
                value = Integer.parseInt(getAttributeValue(node, name));
            } catch (final NumberFormatException ignored) {
            }
        }
        return value;
    }

    public static boolean matchesAttribute(final Node node, final String attrName, final List<String> allowedValues) {
        // A null name or a null value list means no filter, so every node matches. Otherwise the
        // attribute must exist and its value must be in the list under List.contains, which is
        // exact and case-sensitive. For example, with allowed values ["a","b"], an attribute "b"
        // gives true, and an absent attribute gives false.
        if (attrName == null || allowedValues == null) {
            return true;
        }

        NamedNodeMap attrMap = node.getAttributes();
        if (attrMap != null) {
            Node namedAttr = attrMap.getNamedItem(attrName);
            if (namedAttr != null && allowedValues.contains(namedAttr.getNodeValue())) {
                return true;
            }
        }

        return false;
    }

    public static Node findFirstChild(final Node parent, final String childName) {
        // Passing null filters means the first direct child whose node name equals childName is
        // returned.
        return UrlUtils.findFirstMatchingChild(parent, childName, null, null);
    }

    public static Node findFirstMatchingChild(final Node parent,
                                              final String childName,
                                              final String attrName,
                                              final List<String> allowedAttrValues) {
        if ((parent == null) || (childName == null)) {
            return null;
        }

        List<Node> nodes = UrlUtils.filterChildNodes(parent, childName, attrName, allowedAttrValues);
        // The null check covers filterChildNodes returning null for a null parent or name. An
        // empty list means no child matched.
        if ((nodes == null) || nodes.isEmpty()) {
            return null;
        }

        return nodes.get(0);
    }

    public static List<Node> findChildNodes(final Node parent,
                                            final String childName) {
        return UrlUtils.filterChildNodes(parent, childName, null, null);
    }

    /**
     * Only direct children are scanned, not deeper descendants, and the results keep document
     * order. A null parent or name returns null, while no match returns an empty list.
     */
    public static List<Node> filterChildNodes(final Node parent,
                                              final String childName,
                                              final String attrName,
                                              final List<String> allowedAttrValues) {
        if ((parent == null) || (childName == null)) {
            return null;
        }
        List<Node> matchingNodes = new ArrayList<Node>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeName().equals(childName) &&
                    matchesAttribute(node, attrName, allowedAttrValues)) {
                matchingNodes.add(node);
            }
        }
        return matchingNodes;
    }

    public static String getFirstElementText(final Document doc, final String nodeName) {
        String value = null;
        if (doc != null) {
            // getElementsByTagName searches every descendant in document order. Because
            // matchesAttribute with null filters is always true, the first element with non-null
            // text wins. For example, in <a><b/></a><a>x</a> the first <a> yields null, so the
            // result is "x".
            NodeList nodes = doc.getElementsByTagName(nodeName);
            if (nodes != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node != null && matchesAttribute(node, null, null)) {
                        value = UrlUtils.getNodeText(node);
                        if (value != null) {
                            break;
                        }
                    }
                }
            }
        }
        return value;
    }

    public static String getNodeText(final Node node) {
        // Only the first child's value is read, then trimmed: "<t>  7 </t>" gives "7". If the
        // first child is an element, its node value is null, so the result is null.
        if ((node != null) && (node.getFirstChild() != null) && (node.getFirstChild().getNodeValue() != null)) {
            return node.getFirstChild().getNodeValue().trim();
        }
        return null;
    }

    public static String getAttributeValue(final Node node, final String attrName) {
        if (node != null) {
            NamedNodeMap attrMap = node.getAttributes();
            // A null node or an absent attribute gives null.
            Node namedAttr = attrMap.getNamedItem(attrName);
            if (namedAttr != null) {
                return namedAttr.getNodeValue();
            }
        }
        return null;
    }

    public static boolean handleIntentUri(Context context, WebView webview, String url) {
        try {
            // URI_INTENT_SCHEME parses the "intent:" form, including extras embedded in the URL. A
            // syntax error lands in the catch and the method returns false.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                String stringFallbackUrl = intent.getStringExtra(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                // A non-empty fallback extra is loaded straight into the WebView when one is
                // given, and no activity resolution is tried.
                if (!TextUtils.isEmpty(stringFallbackUrl) && webview != null) {
                    webview.loadUrl(stringFallbackUrl);
                    return true;
                }
                // Adding CATEGORY_BROWSABLE and clearing the component and selector means the URL
                // cannot name one specific activity. Only activities that accept browsable
                // implicit intents can receive it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if ( !(context instanceof Activity) ) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    launchActivity(context, intent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{62, 103}) + e);
        }
        return false;
    }

    public static void dispatchIntent(final Context context, final Intent intent) throws LoadException {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(intent);

        // If an activity resolves, it is started. Otherwise the intent's fallback extra decides
        // the next step: an empty fallback either throws for one decrypted scheme or opens a URI
        // built from a decrypted prefix plus the intent's package; a non-empty fallback goes to
        // the in-app browser for two schemes and to openUri for any other.
        if (canResolveIntent(context, intent)) {
            StringCipher.decrypt(new byte[]{}, new byte[]{});
            Objects.toString(intent);

            // addFlags ORs the flag in, so setting it here and again in startActivitySafely has no
            // further effect.
            if ( !(context instanceof Activity) ) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivitySafely(context, intent);
        } else {
            String fallbackUrl = intent.getStringExtra(StringCipher.decrypt(new byte[]{}, new byte[]{-6, 74}));
            if (TextUtils.isEmpty(fallbackUrl)) {
                if (StringCipher.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(intent.getScheme())) {
                    throw new LoadException(StringCipher.decrypt(new byte[]{}, new byte[]{}) + intent.toString());
                }
                Preconditions.checkNotNull(intent);
                // openUri re-enters dispatchIntent only after its own resolution check passes, so
                // that inner call always takes the start branch and the recursion stops there.
                openUri(context, Uri.parse(StringCipher.decrypt(new byte[]{}, new byte[]{}) + intent.getPackage()));
            } else {
                Uri uri = Uri.parse(fallbackUrl);
                String fallbackScheme = uri.getScheme();

                if (StringCipher.decrypt(new byte[]{}, new byte[]{-120, -21}).equalsIgnoreCase(fallbackScheme)|| StringCipher.decrypt(new byte[]{}, new byte[]{-105, -18}).equalsIgnoreCase(fallbackScheme)) {
                    openInTaxBrowser(context, uri, null);
                } else {
                    openUri(context, uri);
                }
            }
        }
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero. For example, 10 dp at density 2.625 gives 26.25, which
        // becomes 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static void openUri(final Context context, final Uri uri) throws LoadException {
        // The intent is built before the null checks. A resolvable URI is handed to
        // dispatchIntent; an unresolvable one becomes a LoadException that embeds the URI.
        Intent launchBrowser = new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{-7, 28}), uri);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);

        if (UrlUtils.canResolveIntent(context, launchBrowser)) {
            dispatchIntent(context, launchBrowser);
        } else {
            throw new LoadException(StringCipher.decrypt(new byte[]{}, new byte[]{-35, 124}) + uri + StringCipher.decrypt(new byte[]{}, new byte[]{-124, -93}));
        }
    }

    public static void launchUriView(final Context context,
                                     final Uri uri,
                                     final String sourceAdUnitId) throws LoadException {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);
        // There is no resolution check here. An unresolvable URI does not throw;
        // startActivitySafely drops the failure.
        Intent launchBrowser = new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{32, 95}), uri);

        if ( !(context instanceof Activity) ) {
            launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivitySafely(context, launchBrowser);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags of 0 query all matching activities; an empty list means none can handle the
            // intent. Only NullPointerException is turned into false, and any other exception
            // reaches the caller.
            return !packageManager.queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static Intent buildPresetIntent() {
        // This only builds the intent from the decrypted action and URI; nothing is started here.
        String action = StringCipher.decrypt(new byte[]{}, new byte[]{19, 91});
        Uri uri = Uri.parse(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        return new Intent(action, uri);
    }

    public static void openInTaxBrowser(Context context, Uri uri, String sourceAdUnitId) throws LoadException {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + uri);
        // The explicit component means only TaxBrowserActivity can receive this intent. The URI
        // travels as a string extra, and the source id is added only when it is non-empty.
        Intent intent = new Intent(context, TaxBrowserActivity.class);
        Bundle args = new Bundle();
        args.putString(StringCipher.decrypt(new byte[]{}, new byte[]{-98, 29}), uri.toString());
        if (!TextUtils.isEmpty(sourceAdUnitId)) {
            args.putString(StringCipher.decrypt(new byte[]{}, new byte[]{}), sourceAdUnitId);
        }

        if ( !(context instanceof Activity) ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtras(args);
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        Objects.toString(uri);
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        startActivitySafely(context, intent);
    }

    public static void openInTaxBrowser(Context context, String url) {
        try {
            // Wraps the Uri overload and logs its LoadException instead of passing it on.
            openInTaxBrowser(context, Uri.parse(url), null);
        } catch (LoadException e) {
            LogUtil.d(UrlUtils.class.getSimpleName(), e.toString());
        }
    }

    public static void launchActivity(Context context, Intent intent) {
        // The log line runs before the null check, so it is written even when no activity is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Handle {@link UrlAction#HANDLE_SHARE_TWEET}.
     */
    public static Intent buildShareTweetIntent(Uri uri) throws Exception {
        // The action gate is checked first, so URIs that UrlAction rejects fail before any
        // parsing.
        if (!UrlAction.HANDLE_SHARE_TWEET.shouldTryHandlingUrl(uri)) {
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        String tweetText;
        String tweetUrl;
        try {
            // getQueryParameter throws UnsupportedOperationException on an opaque URI. That case
            // is logged and rethrown as a plain Exception.
            tweetText = uri.getQueryParameter(StringCipher.decrypt(new byte[]{}, new byte[]{-115, -57}));
            tweetUrl = uri.getQueryParameter(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        } catch (UnsupportedOperationException e) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-74, 47}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + uri);
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        // Proceed only if both tweet text and tweet URL are supplied.
        if ( TextUtils.isEmpty(tweetText) ) {
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{4, 127}));
        }

        if ( TextUtils.isEmpty(tweetUrl) ) {
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        // The body is formatted from the text and the URL, and the final string is formatted from
        // the text and that body. The same final string is then put under both extras.
        String tweetBody = String.format(StringCipher.decrypt(new byte[]{}, new byte[]{-105, 123}), tweetText, tweetUrl);
        String finalUrl = String.format(StringCipher.decrypt(new byte[]{}, new byte[]{-120, 91}), tweetText, tweetBody);

        Intent intent = new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{-57, 19}));
        intent.setType(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        intent.putExtra(StringCipher.decrypt(new byte[]{}, new byte[]{-105, 66}), finalUrl);
        intent.putExtra(StringCipher.decrypt(new byte[]{}, new byte[]{}), finalUrl);

        return intent;
    }

    /**
     * Handle {@link UrlAction#OPEN_NATIVE_BROWSER}.
     */
    public static Intent buildNativeBrowserIntent(Uri uri) throws Exception {
        // Three checks run in order: the UrlAction gate, a host equal to the decrypted constant,
        // and the presence of the query parameter.
        Preconditions.checkNotNull(uri);

        if (!UrlAction.OPEN_NATIVE_BROWSER.shouldTryHandlingUrl(uri)) {
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{9, 123}));
        }

        if (!StringCipher.decrypt(new byte[]{}, new byte[]{}).equals(uri.getHost())) {
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{-94, 40}));
        }

        String url;
        try {
            url = uri.getQueryParameter(StringCipher.decrypt(new byte[]{}, new byte[]{-82, 85}));
        } catch (UnsupportedOperationException e) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-117, -87}), StringCipher.decrypt(new byte[]{}, new byte[]{-92, -58}) + uri);
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        // Only an absent parameter is rejected. An empty value passes and is parsed into an empty
        // destination Uri.
        if (url == null) {
            throw new Exception(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        Uri destinationUri = Uri.parse(url);
        return new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{}), destinationUri);
    }

    public static void processUrlAction(Context context, final String url) {
        EnumSet.of(UrlAction.NOOP);
        // UrlHandler is initialized before DEFAULT_ACTIONS is read. Copying the set gives each
        // handler its own EnumSet, and every call builds a new handler and listener.
        UrlHandler.ensureInitialized();
        final EnumSet<UrlAction> defaultAction = EnumSet.copyOf(UrlHandler.DEFAULT_ACTIONS);
        final UrlListenerAdapter urlListener = new UrlListenerAdapter();
        new UrlHandler(defaultAction, urlListener).handle(context, url);
    }
}
