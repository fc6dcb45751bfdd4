/*
 * Serves a top-revenue config for one country from a local HTTP server, points BuyTop at it
 * through a system property, and checks that two paid ads send the day-top, week-top and
 * ARPU-multiple events once each. The steps run in a set order: start the server, set the
 * properties, clear the cached config, add the manifest tokens, start the SDKs, fetch the config
 * on app open, and set the country before any revenue arrives.
 */
package com.zenbevio.melteno.sta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.degoo.diguogameshow.MeltenoSta;
import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.firebase.FirebaseImpl;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdType;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/** T6: the top-revenue config fetched from the host the setting names; day-top and ARPU-multiple events once each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain app: GlobalApplication would start the SDKs first
public class BuyTopTest {
    /**
     * Bound to port 0 so the system picks a free port. tearDown stops it and clears both
     * properties.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("com.melteno.sta.top_url");
        System.clearProperty("diguogameshow.country");
    }

    @Test
    public void topAndMultipleEventsFromTheFetchedConfig() throws Exception {
        // For DE the ARPU is 0.1, the day-1 tiers are top30 at 0.2 and top25 at 0.5, and the
        // week-1 top30 is 0.25.
        byte[] config = ("{\"DE\":{\"arpu\":{\"value\":0.1},\"day1\":{\"top30\":0.2,\"top25\":0.5},\"week1\":{\"top30\":0.25}}}").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path contains the app's package name, which fills the %s in the URL template set
        // below.
        server.createContext("/toprevenue/com.welvotra.android.bpdaily/top_v2.json", exchange -> {
            exchange.sendResponseHeaders(200, config.length);
            exchange.getResponseBody().write(config);
            exchange.close();
        });
        server.start();
        System.setProperty("com.melteno.sta.top_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/toprevenue/%s/top_v2.json");
        // Names the country MeltenoSta reports after queryIP. It must match the config's DE key.
        System.setProperty("diguogameshow.country", "DE");
        // Resets BuyTop's static cached config by reflection, so the config is fetched from this
        // server instead of being left over from an earlier test.
        Field cached = BuyTop.class.getDeclaredField("revenueTopConfig");
        cached.setAccessible(true);
        cached.set(null, null);

        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String event : new String[]{"asr11asr25", "aj3"}) { // the first tiers' tokens come from the manifest
            metaData.putString("com.melteno.adjust.event." + event, "t_" + event);
        }
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, (String) null));
        AnalyticsFirebase.getInstance().init();
        UnityFirebase.setImpl(new FirebaseImpl());
        Adjust.trackedEvents.clear();
        UnityAdjust.onCreate(app, new AdjustConfig(app, "bpdailytoken", AdjustConfig.ENVIRONMENT_PRODUCTION));

        UnitySta.onAppOpen();
        // Sleeps 50 ms and idles the main looper up to 100 times, about five seconds, until the
        // fetch started by onAppOpen reports success.
        for (int i = 0; i < 100 && !StaDefine.isS3RequestSuccess(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StaDefine.isS3RequestSuccess());
        MeltenoSta.queryIP();
        shadowOf(Looper.getMainLooper()).idle();
        // Set before any revenue arrives, so the DE thresholds apply to both payments.
        UnitySta.setCountryCode(MeltenoSta.getCountryCode());

        DGAdInfo ad = new DGAdInfo();
        ad.setAdType(DGAdType.Interstitial);
        ad.setAdGrade(DGAdGrade.High);
        ad.setRevenue(0.3);
        ad.setCurrency("USD");
        // The same ad is paid twice, so the running revenue is 0.3 after the first payment and 0.6
        // after the second.
        UnitySta.onRevenuePaid(ad);
        UnitySta.onRevenuePaid(ad);
        // Keeps only tokens starting with t_, top or arpu, in tracking order, and drops the other
        // events tracked on open or for each ad.
        List<String> tokens = Adjust.trackedEvents.stream().map(e -> e.eventToken).filter(t -> t.startsWith("t_") || t.startsWith("top") || t.startsWith("arpu")).collect(Collectors.toList());
        // 0.3 reaches top30 and 2 x ARPU; 0.6 reaches top25 and 3 x ARPU; nothing is sent twice
        assertEquals(List.of("topd11", "topw11", "arpu02", "t_asr11asr25", "t_aj3"), tokens);
    }
}
