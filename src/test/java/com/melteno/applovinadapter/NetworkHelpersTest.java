/*
 * Checks that the ad network helpers start and configure their SDKs, reading back the
 * configuration and callbacks those SDK classes record. Ad settings go in through
 * DataTransferStation and the stub.* system properties steer what the SDKs answer; clearSettings
 * clears them and resets the settings after every test so nothing carries into the next. idle
 * moves the main looper one second so posted callbacks run. The tests cover MAX init, Amazon and
 * PubMatic start with Amazon bids, the InMobi advertising id upload, and reaching the AdMob ad
 * inside a MAX ad.
 */
package com.melteno.applovinadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.melteno.admobadapter.AdmobHelper;
import com.melteno.amazonadapter.AmazonHelper;
import com.melteno.googlead.common.fundation.json.SingleResultCallback;
import com.melteno.googlead.common.model.DGAdSettingsBuilder;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.inmobiadapter.InmobiHelper;
import com.melteno.middlemediationcombine.DGMiddleMediationHelper;
import com.pubmatic.sdk.common.OpenWrapSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network helpers start their SDKs: MAX init reports its configuration, Amazon bids come back,
 *  the InMobi upload stores the ad id, and AdmobHelper reaches the AdMob ad inside a MAX ad. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelpersTest {
    /**
     * The Robolectric application, used as the Context for every helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearSettings() {
        System.clearProperty("stub.max.country");
        System.clearProperty("stub.max.network");
        System.clearProperty("stub.max.revenue");
        System.clearProperty("stub.gaid");
        // Resets the settings to a builder's defaults, undoing isDebuggerEnabled and anything else
        // a test set.
        DataTransferStation.setSettings(new DGAdSettingsBuilder().build());
    }

    private static void idle() {
        // Runs every main-looper task that falls due within the next second of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void applovinInitReportsItsConfiguration() {
        System.setProperty("stub.max.country", "DE");
        // Debugger enabled is expected to show up below as verbose logging.
        DataTransferStation.setSettings(new DGAdSettingsBuilder().isDebuggerEnabled(true).build());
        List<AppLovinSdkConfiguration> configs = new ArrayList<>();
        ApplovinHelper.INSTANCE.init(app, true, new SingleResultCallback<AppLovinSdkConfiguration>() {
            // Each configuration init reports is collected; configs.get(0) fails if no success
            // callback ran.
            @Override public void onSuccess(AppLovinSdkConfiguration value) { configs.add(value); }
            @Override public void onFailure(Exception e) { }
        });
        idle();
        assertEquals("DE", configs.get(0).getCountryCode());
        AppLovinSdk sdk = AppLovinSdk.getInstance(app);
        assertEquals("max", sdk.getMediationProvider());
        assertTrue(sdk.getSettings().isVerboseLoggingEnabled());
        // Auto retry is to be turned off for rewarded formats through this extra parameter.
        assertTrue(sdk.getSettings().getExtraParameters().get("disable_auto_retry_ad_formats").contains("REWARDED"));
    }

    @Test
    public void amazonAndPubMaticStartAndAmazonBidsComeBack() {
        DataTransferStation.setSettings(new DGAdSettingsBuilder().build());
        // One init with the Amazon app key registers Amazon with MAX as its network and gives
        // PubMatic a Play Store URL built from the package name, with SSL off.
        DGMiddleMediationHelper.INSTANCE.init(app, "amazon-app");
        assertEquals("amazon-app", AdRegistration.getAppKey());
        assertEquals(DTBAdNetwork.MAX, AdRegistration.getAdNetworkInfo().getAdNetwork());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                OpenWrapSDK.getApplicationInfo().getStoreURL().toString());
        assertFalse(OpenWrapSDK.isSSLEnabled());

        List<Object> answers = new ArrayList<>();
        AmazonHelper.AmazonCallback callback = new AmazonHelper.AmazonCallback() {
            @Override public void onSuccess(DTBAdResponse response) { answers.add(response); }
            @Override public void onFailure(AdError error) { answers.add(error); }
        };
        AmazonHelper.INSTANCE.loadAmazonBannerAd("slot-1", 320, 50, callback);
        // An empty slot id is expected to come back as NO_FILL; the indexes below assume the
        // banner answer arrives first.
        AmazonHelper.INSTANCE.loadAmazonRewardAd("", callback);
        idle();
        // The bid echoes the slot id and the requested 320 by 50 size.
        DTBAdResponse bid = (DTBAdResponse) answers.get(0);
        assertEquals("slot-1", bid.getDTBAds().get(0).getSlotUUID());
        assertEquals(50, bid.getDTBAds().get(0).getHeight());
        assertEquals(AdError.ErrorCode.NO_FILL, ((AdError) answers.get(1)).getCode());
    }

    @Test
    public void inmobiUploadStoresTheAdvertisingId() throws Exception {
        System.setProperty("stub.gaid", "gaid-42");
        InmobiHelper.INSTANCE.inmobiDataUpload(app);
        // Polls the shared preference for up to 5 seconds of real time, sleeping 10 ms between
        // checks, rather than idling the looper; if the value never appears, the assert reports
        // null.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end
                && app.getSharedPreferences("DGAd_Preferences", Context.MODE_PRIVATE).getString("gps_adid", null) == null) {
            Thread.sleep(10);
        }
        assertEquals("gaid-42", app.getSharedPreferences("DGAd_Preferences", Context.MODE_PRIVATE).getString("gps_adid", null));
    }

    @Test
    public void admobHelperReachesTheAdmobAdOfAMaxAdAndItsPaidValue() {
        System.setProperty("stub.max.network", "Google AdMob");
        // A revenue of 0.0025 becomes a paid value of 2500 micros, 0.0025 times one million.
        System.setProperty("stub.max.revenue", "0.0025");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        MaxInterstitialAd inter = new MaxInterstitialAd("inter-unit", activity);
        List<MaxAd> loaded = new ArrayList<>();
        inter.setListener(new MaxAdListener() {
            @Override public void onAdLoaded(MaxAd ad) { loaded.add(ad); }
            @Override public void onAdDisplayed(MaxAd ad) { }
            @Override public void onAdHidden(MaxAd ad) { }
            @Override public void onAdClicked(MaxAd ad) { }
            @Override public void onAdLoadFailed(String adUnitId, MaxError error) { }
            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        });
        inter.loadAd();
        idle();
        // A loaded ad whose network is AdMob gives back its AdMob adapter.
        assertNotNull(AdmobHelper.getAdmobMAXAdapter(loaded.get(0)));
        List<Long> micros = new ArrayList<>();
        // The paid listener is attached to the AdMob interstitial inside the MAX ad and is
        // expected to fire once, when the ad is shown.
        AdmobHelper.getInterstitialAd(loaded.get(0)).setOnPaidEventListener(v -> micros.add(v.getValueMicros()));
        inter.showAd();
        idle();
        assertEquals(List.of(2500L), micros);
    }
}
