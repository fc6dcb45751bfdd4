/*
 * Checks that an end card attached to a Robolectric activity loads its URL into a WebView inside
 * its container, reports itself showing, and stops showing when either of its two buttons is
 * clicked. The loop builds a fresh card for each button, so a card that was closed is never shown
 * again.
 */
package com.tornerel.tax.video.endcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.tracking.EventReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndCardViewTest {
    @Test
    public void theEndCardShowsItsPageAndClosesFromEitherButton() {
        // Set once, before any card exists, so both iterations share the same reporter through the
        // ConfigManager singleton.
        ConfigManager.getInstance().eventReporter = new EventReporter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int button = 0; button < 2; button++) {
            EndCardView card = new EndCardView(activity);
            card.url = "https://127.0.0.1/more";
            card.sessionState = new EventReporter2();
            card.show();
            // Runs the tasks queued on the main looper, so any work that show() posted has run
            // before the page and the showing state are checked.
            shadowOf(Looper.getMainLooper()).idle();
            // The container's first child is taken to be the page. The cast fails if show() put
            // anything else in that slot.
            WebView page = (WebView) card.container.getChildAt(0);
            assertEquals("https://127.0.0.1/more", shadowOf(page).getLastLoadedUrl());
            assertTrue(card.isShowing());
            (button == 0 ? card.closeButton : card.dismissButton).performClick();
            assertFalse(card.isShowing());
        }
    }
}
