/*
 * Checks how an interstitial placement chooses between a subs adapter and a non-subs adapter in
 * the shared cache. It first fills the subs presents in a window and then lets the window lapse.
 * setUp loads only the local ecpm config before it builds the placement, so the limits come from
 * that file. Each pop is followed by setCurrentAdapter and a push back into the cache, so the next
 * pop can choose between both adapters again. The placement's stored queue time is written
 * straight into shared preferences under a key built from its id, and this moves the window.
 */
package com.melteno.tactic.owl.base.placement;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.base.OwlTestSupport;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.internal.DGAdCacheDataBase;
import com.melteno.tactic.owl.base.util.DGAdConfig;
import com.melteno.tactic.owl.base.util.DGAdUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Subs presents: at most subs_max_presents in a window of subs_limit_secs (ecpm.json: 2 per hour). */
@RunWith(RobolectricTestRunner.class)
public class DGAdPlacementTest {
    private DGAdInterstitialPlacement placement;

    @Before
    public void setUp() throws Exception {
        OwlTestSupport.localConfigOnly();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdUtils.setContext(activity);
        DGAdConfig.getInstance().asyncEcpmConfig(activity);
        // The first id, fullscreen_0, is the prefix of the preference key
        // fullscreen_0_tp_queue_time that the test rewrites below.
        placement = new DGAdInterstitialPlacement("fullscreen_0", "max_fullscreen_0", "", false, null);
    }

    @After
    public void tearDown() throws Exception {
        OwlTestSupport.reset();
    }

    @Test
    public void subsArePresentedUntilTheLimitOfTheWindow() {
        // Both adapters are pushed into the cache when they are created. The subs one has the
        // higher floor, 9 against 4, and the higher grade.
        DGAdAdapter subs = adapter("unity_0", "unity_fs", 9, DGAdGrade.High, true);
        DGAdAdapter self = adapter("adsense_0", "admob_fs", 4, DGAdGrade.Middle, false);

        // Below the limit, the subs adapter wins both of these pops.
        assertSame(subs, placement.popCache());
        placement.setCurrentAdapter(subs);
        DGAdCacheDataBase.getInstance().pushCache(subs);
        assertSame(subs, placement.popCache());
        placement.setCurrentAdapter(subs);
        DGAdCacheDataBase.getInstance().pushCache(subs);

        // Two subs presents ten seconds ago: the hour's limit is reached, the non-subs ad goes first.
        DGAdUtils.getSharedPreferences().edit().putLong("fullscreen_0_tp_queue_time", System.currentTimeMillis() - 10000).commit();
        assertSame(self, placement.popCache());
        DGAdCacheDataBase.getInstance().pushCache(self);

        // The window is over: the count starts again.
        DGAdUtils.getSharedPreferences().edit().putLong("fullscreen_0_tp_queue_time", System.currentTimeMillis() - 3601000).commit();
        // 3601000 ms is one second past 3600 s, so the window has closed and the subs adapter is
        // chosen again.
        assertSame(subs, placement.popCache());
    }

    /**
     * Builds an adapter and caches it at once. The unit id fills both the platform_id and
     * platform_zone_id entries, while platformId goes only to the constructor.
     */
    private static DGAdAdapter adapter(String platformId, String unitId, double price, DGAdGrade grade, boolean subs) {
        Map<String, Object> info = new HashMap<>();
        info.put("platform_id", unitId);
        info.put("platform_zone_id", unitId);
        DGAdAdapter adapter = new DGAdAdapter(platformId, info, DGAdType.Interstitial);
        adapter.setFloorEcpm(price);
        adapter.setGrade(grade);
        adapter.setIsSubs(subs);
        DGAdCacheDataBase.getInstance().pushCache(adapter);
        return adapter;
    }
}
