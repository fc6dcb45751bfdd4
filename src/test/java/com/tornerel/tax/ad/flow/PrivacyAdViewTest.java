/*
 * Drives a PrivacyAdView through loading an HTML creative, a tap on it and the in-app browser that
 * the tap opens. It then covers the on-screen size check and the timed visibility checks that
 * raise impression and close events. Listeners record events into lists, so their order can be
 * compared as strings. Work the view posts to the main looper runs only when the test idles the
 * looper, and idleFor also advances the looper's clock so that delayed checks fire.
 */
package com.tornerel.tax.ad.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.api.TorneRelAdsConfiguration;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;
import com.tornerel.tax.video.DefaultAdWebView;
import com.tornerel.tax.view.WebViewAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAdViewTest {
    @Test
    public void htmlAdLoadsIntoTheContainerAndATapOpensItsLinkInTheInAppBrowser() {
        // The static flag is cleared before init, so init starts from an uninitialized state.
        ConfigManager.initialized.set(false);
        TorneRelAds.init(RuntimeEnvironment.getApplication(), "app-key", new TorneRelAdsConfiguration());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        AdResponse ad = new AdResponse();
        ad.content = new AdResponse.AdContent();
        // The HTML markup travels in the title field, and that same field is later compared with
        // the data loaded into the web view.
        ad.content.title = "<html><body><a href='https://127.0.0.1/landing'>ad</a></body></html>";
        ad.content.clickUrl = "https://127.0.0.1/landing";
        final List<String> events = new ArrayList<>();
        PrivacyAdView view = new PrivacyAdView("banner-1", ad, container);
        view.listener = new AdListener2() {
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onAdLoadFailed(TorneRelAdError error) { events.add("failed"); }
            @Override public void onAdClicked() { events.add("clicked"); }
        };
        view.load();
        // Idling runs the load's posted work, so the loaded event is in the list afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[loaded]", events.toString());
        assertTrue(view.webView instanceof WebViewAdView);
        assertEquals(ad.content.title, shadowOf(view.webView).getLastLoadDataWithBaseURL().data);

        long now = SystemClock.uptimeMillis();
        // A down event and then an up event at (5, 5) stand for a user tap before the page asks to
        // follow its link.
        view.webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // The navigation callback with the landing URL must turn into the click event and a
        // browser launch.
        view.webView.listener.onLoadUrl("https://127.0.0.1/landing");
        assertEquals("[loaded, clicked]", events.toString());

        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaxBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Building the browser from the captured intent shows that the landing URL travels in that
        // intent.
        TaxBrowserActivity page = Robolectric.buildActivity(TaxBrowserActivity.class, browser).setup().get();
        assertEquals("https://127.0.0.1/landing", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anAdCountsAsShownOnlyWhenItsWholeSizeIsOnScreenAndClosesOnlyAfterItWasShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // 150 x 80 px is smaller than the ad's size in pixels, so the first check must fail.
        activity.setContentView(container, new ViewGroup.LayoutParams(150, 80));
        shadowOf(Looper.getMainLooper()).idle();
        PrivacyAdView view = new PrivacyAdView("banner-1", new AdResponse(), container);
        view.adWidth = 100;
        view.adHeight = 50;
        // 100 x 50 dp is 200 x 100 px here
        assertFalse(view.isVisibleOnScreen(container));
        // Exactly 200 x 100 px is enough, since the ad counts as visible once its whole size fits.
        container.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isVisibleOnScreen(container));

        final List<String> events = new ArrayList<>();
        view.listener = new AdListener2() {
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdClosed() { events.add("closed"); }
        };
        view.webView = new DefaultAdWebView(activity);
        container.setVisibility(View.GONE);
        // With the container gone the checks raise nothing, so no close comes before an
        // impression.
        view.checkVisibility(container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[]", events.toString());
        container.setVisibility(View.VISIBLE);
        // Once the container is visible again, a check within two seconds of looper time raises
        // the impression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[impression]", events.toString());
        container.setVisibility(View.GONE);
        // Hiding the container after the impression raises the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[impression, closed]", events.toString());
    }
}
