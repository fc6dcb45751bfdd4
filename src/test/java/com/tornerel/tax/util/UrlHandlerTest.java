/*
 * Checks how UrlHandler picks an action for a URL from its allowed set. Web pages go to the in-app
 * browser, phone and intent links go to whichever activity the package manager resolves, and
 * anything else is dismissed. Callback results go into one list as "handled ACTION" or "dismissed
 * ACTION", so the order across several calls in a test can be compared. Started activities are not
 * run; tests read the next started intent from the shadow application.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.tornerel.tax.k.webclient.TaxBrowserViewClient;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlHandlerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> results = new ArrayList<>();

    /**
     * Only the action set varies; the callback and the other arguments are the same in every test.
     */
    UrlHandler handler(EnumSet<UrlAction> actions) {
        return new UrlHandler(actions, new UrlHandler.Callback() {
            @Override public void onHandled(String url, UrlAction action) { results.add("handled " + action); }
            @Override public void onDismissed(String url, UrlAction action) { results.add("dismissed " + action); }
        }, UrlHandler.getDefault(), true, null);
    }

    @Test
    public void webPagesOpenInTheInAppBrowser() {
        // The browser client's action set lets an https page be handled, and handle then returns
        // true.
        assertTrue(handler(TaxBrowserViewClient.urlActions).handle(app, "https://127.0.0.1/page", true));
        assertEquals("[handled OPEN_IN_APP_BROWSER]", results.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TaxBrowserActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theInAppBrowserKeepsWebLinksInItsOwnPage() {
        // The browser is built from the intent that openInTaxBrowser started, so its web view
        // holds the first page.
        UrlUtils.openInTaxBrowser(app, "https://127.0.0.1/first");
        TaxBrowserActivity browser = Robolectric.buildActivity(TaxBrowserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = browser.webView;
        assertEquals("https://127.0.0.1/first", shadowOf(page).getLastLoadedUrl());

        TaxBrowserViewClient client = new TaxBrowserViewClient(browser);
        // Returning true with the next URL now loaded shows that the client keeps web links in the
        // same page.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://127.0.0.1/next"));
        assertEquals("https://127.0.0.1/next", shadowOf(page).getLastLoadedUrl());
        client.onPageStarted(page, "https://127.0.0.1/next", null);
        client.onPageFinished(page, "https://127.0.0.1/next");
        // Page start and finish for that link leave the browser open.
        assertFalse(browser.isFinishing());
    }

    @Test
    public void phoneAndStoreLinksGoToTheActivityThatTakesThem() throws Exception {
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.dialer";
        info.activityInfo.name = "Dialer";
        // Registering a match lets the package manager resolve the tel intent, which the handler
        // needs before it can open it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, info);

        assertTrue(handler(UrlHandler.DEFAULT_ACTIONS).handle(app, "tel:123", true));
        assertEquals("[handled HANDLE_PHONE_SCHEME]", results.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:123", started.getDataString());

        String link = "intent://product/42#Intent;scheme=tornerelshop;end";
        // The intent is registered as parsed with URI_INTENT_SCHEME plus the browsable category,
        // and the handler finds a match for it.
        Intent shop = Intent.parseUri(link, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        // The same ResolveInfo is reused with another package name.
        info.activityInfo.packageName = "com.example.shop";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(shop, info);
        assertTrue(handler(UrlHandler.DEFAULT_ACTIONS).handle(app, link, true));
        // Index 1 is read because the phone result is still first in the list.
        assertEquals("handled FOLLOW_DEEP_LINK_WITH_FALLBACK", results.get(1));
        assertEquals("tornerelshop://product/42", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aUrlNoActionTakesOrNoActivityOpensIsDismissed() {
        // The default set does not take an https page, so the action is NOOP and handle returns
        // false.
        assertFalse(handler(UrlHandler.DEFAULT_ACTIONS).handle(app, "https://127.0.0.1/page", true));
        // An empty string also ends as NOOP.
        assertFalse(handler(UrlHandler.DEFAULT_ACTIONS).handle(app, "", true));
        // OPEN_APP_MARKET is allowed and chosen, but no activity resolves the market intent here,
        // so the URL is dismissed under that action.
        assertFalse(handler(EnumSet.of(UrlAction.OPEN_APP_MARKET)).handle(app, "market://details?id=x", true));
        assertEquals("[dismissed NOOP, dismissed NOOP, dismissed OPEN_APP_MARKET]", results.toString());
    }
}
