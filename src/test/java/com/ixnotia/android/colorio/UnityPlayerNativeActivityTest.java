package com.ixnotia.android.colorio;

import static com.ixnotia.android.colorio.GameRig.got;
import static com.ixnotia.android.colorio.GameRig.start;
import static com.ixnotia.android.colorio.GameRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;
import com.adjust.sdk.Adjust;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.melteno.billing.UnityIap;
import com.melteno.domain.sdk.ToolKit;
import com.melteno.privacy.DGSpreadPrivacyPolicy;
import com.welvotra.android.bpdaily.R;
import com.zenbevio.melteno.UnityAd;
import com.zenbevio.melteno.UnitySta;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: GlobalApplication from the manifest, the launcher Activity, and the game's calls and messages. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    @After
    public void clearSettings() {
        System.clearProperty("diguogameshow.country");
        System.clearProperty("firebase.remoteconfig.file");
    }

    /** S1: SDKs started, banner container and game handler set, IP answered, then ads and toolkit started. */
    @Test
    public void startReachesOnIpWithAdsAndToolkit() {
        UnityPlayerNativeActivity activity = start().get();
        assertSame(activity, PubShareService.getInstance().getGameHandler());
        ViewGroup layer = (ViewGroup) activity.getContentView().getChildAt(0);
        assertEquals(1, layer.getChildCount());
        assertEquals("US", UnitySta.getCountryCode());
        assertTrue(until(() -> UnityAd.hasAd("interstitial")));
        assertNotNull(ToolKit.INSTANCE.getCurrentCountry());
    }

    /** S2: pause and resume reach the template state and Adjust. */
    @Test
    public void pauseAndResume() {
        ActivityController<UnityPlayerNativeActivity> c = start();
        c.pause();
        assertTrue(Utils.isAppPaused());
        c.resume();
        assertFalse(Utils.isAppPaused());
    }

    /** S3: the first open fetches remote config; the game hears it and reads values by its own key. */
    @Test
    public void remoteConfigReachesTheGame() throws Exception {
        File file = File.createTempFile("remote", ".json");
        Files.writeString(file.toPath(), "{\"bpdaily_level_cap\":\"40\"}");
        System.setProperty("firebase.remoteconfig.file", file.getPath());
        start();
        assertTrue(got("onRemoteConfigSuccess(true)"));
        assertEquals(40L, DGFirebaseRemoteConfig.getLong("level_cap", 1L));
    }

    /** I1: purchases are set up and the game gets the prices. */
    @Test
    public void purchaseSetupReachesTheGame() {
        start();
        assertTrue(got("onIabSetupFinished(true)"));
        assertTrue(got("onProductValidateSucceeded(\"{\\\"no_ads\\\":"));
    }

    /** I2: a purchase through the game's path ends unpaid with the stand-in. */
    @Test
    public void unpaidPurchaseFails() {
        start();
        UnityIap.getInstance().getImpl().purchase("no_ads");
        assertTrue(got("onProductPurchaseFailed(\"no_ads\")"));
    }

    /** P3: the game opens the privacy policy: title and page; close dismisses it. */
    @Test
    public void privacyPolicyOpensAndCloses() {
        start();
        DGSpreadPrivacyPolicy.showPP();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pp_close_button) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Privacy Policy", ((TextView) dialog.findViewById(R.id.pp_title_textview)).getText().toString());
        dialog.findViewById(R.id.pp_close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** P4: an EEA country grants Firebase consent and shares with Adjust once. */
    @Test
    public void eeaCountryGathersDma() {
        System.setProperty("diguogameshow.country", "DE");
        ActivityController<UnityPlayerNativeActivity> c = start();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(c.get());
        assertTrue(until(() -> analytics.consent.get(FirebaseAnalytics.ConsentType.AD_USER_DATA) == FirebaseAnalytics.ConsentStatus.GRANTED));
        assertEquals(1, Adjust.trackedThirdPartySharings.size());
    }
}
