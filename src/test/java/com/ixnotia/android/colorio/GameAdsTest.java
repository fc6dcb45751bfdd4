/*
 * Drives the launched game activity through UnityAd under Robolectric and checks what reaches the
 * game, using GameRig's start, until and got. Ads load asynchronously after start(), so tests poll
 * with until before showing or querying. Some tests shape revenue, settings, advertising id and
 * attribution through system properties. Those properties are cleared after each test so they
 * cannot leak into the next.
 */
package com.ixnotia.android.colorio;

import static com.ixnotia.android.colorio.GameRig.TOKEN;
import static com.ixnotia.android.colorio.GameRig.got;
import static com.ixnotia.android.colorio.GameRig.start;
import static com.ixnotia.android.colorio.GameRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.degoo.diguogameshow.MeltenoSta;
import com.dralerix.melteno.template.PubShareService;
import com.zenbevio.melteno.UnityAd;
import com.zenbevio.melteno.UnitySta;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's ad calls through the launched Activity, and what reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
    @After
    public void clearSettings() {
        System.clearProperty("adjust.attribution");
        System.clearProperty("diguogameshow.settings");
        System.clearProperty("stub.max.revenue");
        System.clearProperty("diguogameshow.gaid");
    }

    /** A2: an interstitial is shown and dismissed. */
    @Test
    public void interstitialReachesTheGame() {
        start();
        assertTrue(until(() -> UnityAd.hasAd("interstitial")));
        UnityAd.showInterstitialAd("interstitial", TOKEN);
        // The expected text ends at the quoted token without a closing parenthesis, so further
        // arguments after it still match.
        assertTrue(got("onInterstitialShown(" + JSONObject.quote(TOKEN)));
        assertTrue(got("onInterstitialDismissed(" + JSONObject.quote(TOKEN)));
    }

    /** A3: a watched rewarded video rewards the game. */
    @Test
    public void rewardedVideoRewardsTheGame() {
        start();
        assertTrue(until(() -> UnityAd.hasAd("rewardedvideo")));
        UnityAd.showRewardedVideo(TOKEN);
        assertTrue(got("onRewardedVideoCompleted(" + JSONObject.quote(TOKEN)));
        assertTrue(got("videoDismiss(1)"));
    }

    /** A4: the banner's container shows at the bottom, the game hears it, and it hides. */
    @Test
    public void bannerShowsAndHides() {
        UnityPlayerNativeActivity activity = start().get();
        // The container must be hidden before showBanner, so the later isShown proves this call
        // revealed it.
        View container = ((ViewGroup) activity.getContentView().getChildAt(0)).getChildAt(0);
        assertFalse(container.isShown());
        UnityAd.showBanner(false, TOKEN);
        assertTrue(until(container::isShown));
        assertTrue(until(() -> got("onBannerShown(")));
        // A zero delta demands exactly 50.
        assertEquals(50f, UnityAd.getBannerHeight(), 0f);
        UnityAd.hideBanner();
        assertTrue(until(() -> !container.isShown()));
    }

    /** A5: readiness by type and platform follows the loaded ads (0x4000: InMobi, never loaded here). */
    @Test
    public void adQueries() {
        start();
        assertTrue(until(() -> UnityAd.hasAd("interstitial")));
        assertFalse(UnityAd.hasAd("no_such_placement"));
        // A ready interstitial still answers false here, showing that the mask filters by
        // platform.
        assertFalse(UnityAd.hasAdWithPlatforms("interstitial", 0x4000));
    }

    /** A7: an impression's revenue reaches Adjust and the stored revenue. */
    @Test
    public void adRevenueFansOut() {
        // Set before start(), so the value is in place when ads load.
        System.setProperty("stub.max.revenue", "0.05");
        start();
        assertTrue(until(() -> UnityAd.hasAd("rewardedvideo")));
        double before = UnitySta.getAdRevenue();
        // The count is taken before the show, so only a revenue tracked by this impression passes
        // the check.
        int tracked = Adjust.trackedAdRevenues.size();
        UnityAd.showRewardedVideo(TOKEN);
        assertTrue(until(() -> Adjust.trackedAdRevenues.size() > tracked));
        assertTrue(UnitySta.getAdRevenue() > before);
    }

    /** A8: for a paid install, the cross-promotion interstitial shows and reports to the game and Adjust. */
    @Test
    public void crossPromotionInterstitial() throws Exception {
        File settings = File.createTempFile("settings", ".json");
        // The tracker id written here is what the last check looks for in the forwarded impression
        // URL.
        Files.writeString(settings.toPath(), "{\"local_cb_interstitial\":true,\"dcb_adjust_tracker\":\"trk1\"}");
        System.setProperty("diguogameshow.settings", settings.getPath());
        System.setProperty("diguogameshow.gaid", "gaid-1");
        System.setProperty("adjust.attribution", "{\"network\":\"Paid\",\"campaign\":\"c1\",\"adgroup\":\"g1\"}");
        // Settings, advertising id and attribution are all set before Adjust and the game start,
        // so both read them from the beginning.
        Adjust.onCreate(new AdjustConfig(RuntimeEnvironment.getApplication(), "t", AdjustConfig.ENVIRONMENT_PRODUCTION));
        GameRig.run(100);
        start();
        assertTrue(until(() -> PubShareService.getInstance().getGameHandler().hasMeltenoInterstitial()));
        PubShareService.getInstance().getGameHandler().showMeltenoInterstitial("home");
        assertTrue(got("interstitialDidShow(\"home\")"));
        // The impression is forwarded asynchronously, hence the polling.
        assertTrue(until(() -> MeltenoSta.forwardedUrls.stream().anyMatch(u -> u.contains("/impression/trk1?"))));
    }
}
