/*
 * Runs VideoAdLoader against LocalServer. A VAST document built from local URLs is parsed, its
 * media file is fetched into a disk cache, and a player activity is opened from the started
 * intent. The reward is decided by the JSON the report URL returns. Listener callbacks add to a
 * thread-safe list, and waitFor polls that list while letting main looper work run. The last two
 * tests cover a VAST whose only media type cannot be played and an empty creative.
 */
package com.tornerel.tax.ad.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tornerel.tax.LocalServer;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.api.TorneRelAdsConfiguration;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoAdLoaderTest {
    LocalServer server;
    Application app;
    /**
     * The list is copy-on-write because callbacks may arrive off the test thread while waitFor
     * reads it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Only the bytes are compared, so the media need not be a real video.
     */
    final byte[] media = "not really an mp4".getBytes();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigManager.initialized.set(false);
        TorneRelAds.init(app, "app-key", new TorneRelAdsConfiguration());
        server = new LocalServer();
        // By default only /media.mp4 has a body. Each reward test sets /report, while /imp and
        // /landing answer 404.
        server.bodies.put("/media.mp4", media);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every URL in the document points at the local server, and only the type attribute of the
     * media file varies.
     */
    String vast(String type) {
        return "<VAST version=\"3.0\"><Ad><InLine><Impression>" + server.url("/imp") + "</Impression>"
                + "<Creatives><Creative><Linear><MediaFiles><MediaFile type=\"" + type + "\">"
                + server.url("/media.mp4") + "</MediaFile></MediaFiles>"
                + "<VideoClicks><ClickThrough>" + server.url("/landing") + "</ClickThrough></VideoClicks>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    VideoAdLoader loader(String vastXml) {
        AdResponse ad = new AdResponse();
        ad.type = "slot-config";
        ad.content = new AdResponse.AdContent();
        ad.content.title = vastXml;
        // videoUrl carries the report URL, and its is_valid answer decides between the reward and
        // reward failed events.
        ad.content.videoUrl = server.url("/report");
        VideoAdLoader loader = new VideoAdLoader("ad-1", ad);
        loader.playMode = 1;
        loader.listener = new AdListener2() {
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onAdLoadFailed(TorneRelAdError error) { events.add("failed " + error.code); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdReward() { events.add("reward"); }
            @Override public void onAdRewardFailed() { events.add("reward failed"); }
            @Override public void onAdClosed() { events.add("closed"); }
        };
        return loader;
    }

    /**
     * Runs up to 500 rounds of a 10 ms real sleep plus 50 ms of looper time, so about 5 s of wall
     * time at most. The final assert fails the test if the condition never holds.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Robolectric only records the started intent, so the player activity is built by hand from
     * that intent to reach its views.
     */
    TaxVideoActivity show(VideoAdLoader loader) {
        loader.openPlayer();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TaxVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TaxVideoActivity.class, intent).setup().get();
    }

    @Test
    public void rewardedVideoLoadsIntoTheDiskCacheShowsAndIsRewardedWhenTheServerSaysValid() throws Exception {
        server.bodies.put("/report", "{\"is_valid\":true}".getBytes());
        VideoAdLoader loader = loader(vast("video/mp4"));
        loader.load();
        waitFor(() -> events.contains("loaded"));
        // The cached file must hold exactly the bytes the server sent.
        File cached = new File(loader.vastConfig.getDiskMediaFileUrl());
        assertTrue(Files.readString(cached.toPath()).equals(new String(media)));

        TaxVideoActivity activity = show(loader);
        // The player callbacks are called directly in the media view's order: start gives the
        // impression, and a progress update followed by end gives the reward.
        activity.mediaView.listener.onPlayStart();
        waitFor(() -> events.contains("impression"));
        activity.mediaView.listener.onProgressUpdate(0, 0);
        activity.mediaView.listener.onPlayEnd();
        waitFor(() -> events.contains("reward"));
        activity.closeView.performClick();
        assertTrue(events.contains("closed"));
        assertTrue(activity.isFinishing());

        // the media is cached: a second load downloads nothing
        VideoAdLoader again = loader(vast("video/mp4"));
        events.clear();
        again.load();
        waitFor(() -> events.contains("loaded"));
        assertEquals(1, server.hits("/media.mp4"));
        assertEquals(cached.getPath(), again.vastConfig.getDiskMediaFileUrl());
    }

    @Test
    public void rewardIsRefusedWhenTheServerSaysInvalid() throws Exception {
        server.bodies.put("/report", "{\"is_valid\":false}".getBytes());
        VideoAdLoader loader = loader(vast("video/mp4"));
        loader.load();
        waitFor(() -> events.contains("loaded"));
        TaxVideoActivity activity = show(loader);
        // This test never calls onPlayStart; it only needs the end of play to trigger the report.
        activity.mediaView.listener.onProgressUpdate(0, 0);
        activity.mediaView.listener.onPlayEnd();
        waitFor(() -> events.contains("reward failed"));
        assertTrue(!events.contains("reward"));
        // the system back button closes the ad as the close button does
        activity.onBackPressed();
        assertTrue(events.contains("closed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vastWithoutPlayableMediaFailsToLoadAndOpensNoPlayer() throws Exception {
        // application/javascript is the only media type offered, so no file is chosen for
        // download.
        VideoAdLoader loader = loader(vast("application/javascript"));
        loader.load();
        waitFor(() -> events.contains("failed " + TorneRelAdError.DOWNLOAD_ERROR));
        // vastConfig stays null and the media URL is never requested.
        assertNull(loader.vastConfig);
        assertEquals(0, server.hits("/media.mp4"));
    }

    @Test
    public void anAdWithoutCreativeFailsAsAParseError() {
        VideoAdLoader loader = loader("");
        loader.load();
        // The failure is read right after load without waiting, so it must be reported before load
        // returns.
        assertEquals("failed " + TorneRelAdError.PARSE_ERROR, events.get(0));
        assertNotNull(loader.adRequest);
    }
}
