/*
 * Loads an image from LocalServer through ImageLoader. It checks that a second request for the
 * same URL is answered from memory with the same Bitmap and no second fetch. It also checks that a
 * failed load with no view still calls back, with null. The first load finishes off the main
 * thread, so each test polls with real sleeps while idling the main looper to deliver the
 * callback.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.tornerel.tax.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * These are the Base64 image bytes the server hands out as /icon.png.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Test
    public void anImageIsFetchedOnceThenServedFromMemory() throws Exception {
        LocalServer server = new LocalServer();
        server.bodies.put("/icon.png", Base64.decode(PNG, Base64.DEFAULT));
        final List<Bitmap> loaded = new ArrayList<>();
        try {
            String url = server.url("/icon.png");
            ImageView first = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoader.loadWithCallback(first, url, loaded::add);
            // Polls up to 300 rounds of a 10 ms sleep and 10 ms of looper time.
            for (int i = 0; i < 300 && loaded.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertEquals(1, loaded.size());
            // Besides the callback, the loader sets the bitmap on the given view.
            assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());

            ImageView second = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoader.loadWithCallback(second, url, loaded::add);
            // A single idle with no sleep is enough here, so the bitmap comes from memory without
            // any network work.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, loaded.size());
            assertSame(loaded.get(0), loaded.get(1));
            // Across both loads the server saw only one request.
            assertEquals(1, server.hits("/icon.png"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedLoadWithoutAViewStillAnswersTheCallback() throws Exception {
        LocalServer server = new LocalServer();
        final List<Bitmap> loaded = new ArrayList<>();
        try {
            // /missing.png has no body, so the server answers 404, and the null view must not stop
            // the callback.
            ImageLoader.loadWithCallback(null, server.url("/missing.png"), loaded::add);
            for (int i = 0; i < 300 && loaded.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertEquals(1, loaded.size());
            // The failure reaches the callback as a null bitmap.
            assertNull(loaded.get(0));
        } finally {
            server.stop();
        }
    }
}
