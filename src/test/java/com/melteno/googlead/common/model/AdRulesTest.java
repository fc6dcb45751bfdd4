/*
 * Checks the ad model's rules without any ad SDK: how network names map to DGAdPlatform values and
 * how grades and platforms test themselves against bit masks. It also checks how BaseStrategy
 * picks, counts and removes cached ads while keeping its CurrentFillBean in step. A minimal
 * Strategy subclass stubs the lifecycle and show calls so only BaseStrategy's bookkeeping runs.
 * The ad helper builds entries that differ only in name, grade, platform and price.
 */
package com.melteno.googlead.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melteno.googlead.common.utils.DGAdUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A11 and the rules the ad layer rests on: network names, grade and platform masks, the fill strategy. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * Lifecycle and showAd are stubbed out; only the inherited cache and fill logic is exercised.
     */
    static class Strategy extends BaseStrategy<String> {
        Strategy() { super(new CurrentFillBean()); }
        @Override public void resume() { }
        @Override public void pause() { }
        @Override public boolean showAd(String token, Long adPlatform) { return false; }
    }

    private static BaseStrategy.AdCacheData<String> ad(String name, DGAdGrade grade, DGAdPlatform platform, double price) {
        // Every entry is filed under DGAdMedian.Max, the key the fill-map checks read back, and
        // the price is passed in two places.
        return new BaseStrategy.AdCacheData<>(name, grade, platform, false, price, DGAdMedian.Max, 1.0, price);
    }

    @Test
    public void networkNamesMapToPlatforms() {
        assertEquals(DGAdPlatform.Admob, DGAdUtil.stringToPlatform("Google AdMob"));
        assertEquals(DGAdPlatform.GoogleAdManager, DGAdUtil.stringToPlatform("Google Ad Manager"));
        assertEquals(DGAdPlatform.Facebook, DGAdUtil.stringToPlatform("Meta Audience Network"));
        assertEquals(DGAdPlatform.AppLovin, DGAdUtil.stringToPlatform("APPLOVIN_EXCHANGE"));
        assertEquals(DGAdPlatform.Vungle, DGAdUtil.stringToPlatform("Liftoff Monetize"));
        assertEquals(DGAdPlatform.Fyber, DGAdUtil.stringToPlatform("DT Exchange"));
        // A name with no match falls back to Unknown, not null.
        assertEquals(DGAdPlatform.Unknown, DGAdUtil.stringToPlatform("Somebody Else"));
    }

    @Test
    public void gradesAndPlatformsMatchTheirMasks() {
        // Masks combine values with bitwise OR, and isHit tests one grade against such a mask.
        long highOrMiddle = DGAdGrade.High.getValue() | DGAdGrade.Middle.getValue();
        assertTrue(DGAdGrade.Middle.isHit(highOrMiddle));
        assertFalse(DGAdGrade.Low.isHit(highOrMiddle));
        // Unknown never matches, not even the mask of all grades.
        assertFalse(DGAdGrade.Unknown.isHit(DGAdGrade.Companion.getAllValue()));
        // fromValue maps single grade values; a combined mask gives Unknown.
        assertEquals(DGAdGrade.Unknown, DGAdGrade.Companion.fromValue(highOrMiddle));
        long mask = DGAdPlatform.Admob.getValue() | DGAdPlatform.Unity.getValue();
        assertTrue(DGAdPlatform.Unity.isHit(mask));
        assertFalse(DGAdPlatform.Facebook.isHit(mask));
        // -1L has every bit set, yet Unknown still does not match.
        assertFalse(DGAdPlatform.Unknown.isHit(-1L));
    }

    @Test
    public void theStrategyServesByPriceAndFiltersByMask() {
        Strategy s = new Strategy();
        s.pushAd(ad("low", DGAdGrade.Low, DGAdPlatform.Unity, 1.0));
        s.pushAd(ad("high", DGAdGrade.High, DGAdPlatform.AppLovin, 3.0));
        s.pushAd(ad("mid", DGAdGrade.Middle, DGAdPlatform.Unity, 2.0));
        s.pushAd(ad("mid2", DGAdGrade.Middle, DGAdPlatform.Admob, 2.0));
        // A null platform mask means no filter, so the highest price wins: high at 3.0.
        assertEquals("high", s.getBestStrategy(null).getAd());
        // Restricted to Unity, the choice lies between low at 1.0 and mid at 2.0.
        assertEquals("mid", s.getBestStrategy(DGAdPlatform.Unity.getValue()).getAd());
        assertEquals("mid2", s.fetchShowAd(DGAdPlatform.Admob.getValue()).getAd());
        // No cached ad matches the Facebook mask, so null comes back.
        assertNull(s.getBestStrategy(DGAdPlatform.Facebook.getValue()));
        // Middle grade on any platform counts mid and mid2.
        assertEquals(2, s.countAd(DGAdGrade.Middle.getValue(), null));
        assertEquals(1, s.countAd(DGAdGrade.Middle.getValue(), DGAdPlatform.Unity.getValue()));
        // With no filter fetchShowAd returns high, which is then marked used.
        s.fetchShowAd(null).setUsed(true);
        // Used ads are left out of the count: four pushed, three still unused.
        assertEquals(3, s.countAd(null, null));
        // The only High ad is used, so no High ad is ready.
        assertFalse(s.isAdReady(DGAdGrade.High.getValue(), null));
        // An index past the end of the interval array clamps to its last entry, and a negative
        // index to its first.
        assertEquals(30, s.fetchTime(7, new int[]{5, 10, 30}));
        assertEquals(5, s.fetchTime(-1, new int[]{5, 10, 30}));
    }

    @Test
    public void removingAUsedAdDropsItsOwnFillEntry() {
        Strategy s = new Strategy();
        BaseStrategy.AdCacheData<String> first = ad("a", DGAdGrade.Low, DGAdPlatform.Unity, 1.0);
        BaseStrategy.AdCacheData<String> second = ad("b", DGAdGrade.High, DGAdPlatform.Admob, 5.0);
        s.pushAd(first);
        s.pushAd(second);
        // The ad is marked used before removal, as it would be after being shown.
        second.setUsed(true);
        // removeAd finds the entry by the name it was built with; an unknown name reports false.
        assertTrue(s.removeAd("b"));
        assertFalse(s.removeAd("missing"));
        List<CurrentFillBean.CurrentFillData> left = s.getCurrentFillBean().getFillMap().get(DGAdMedian.Max);
        // Only the removed ad's High fill entry went; the Low entry pushed first remains.
        assertEquals(1, left.size());
        assertSame(DGAdGrade.Low, left.get(0).getGrade());

        // a bidding ad leaves the fill data when removed; an unknown entry removes nothing
        s.pushBiddingAd(ad("c", DGAdGrade.High, DGAdPlatform.Facebook, 0));
        assertTrue(s.removeBiddingAd("c"));
        s.getCurrentFillBean().removeAdBean(second);
        assertEquals(1, left.size());
        assertSame(DGAdGrade.Low, left.get(0).getGrade());
    }

    @Test
    public void channelRatiosComeFromTheirPlatformSection() throws Exception {
        // Two platform sections: admob sets only the interstitial ratio, other only the rewarded
        // ratio.
        JSONObject platform = new JSONObject("{\"admob\":{\"channel_inter_ratio\":0.8},\"other\":{\"channel_rv_ratio\":0.5}}");
        // The abstract members get fixed answers, so only the ratio lookups over the platform JSON
        // matter.
        BaseParseAdConfig config = new BaseParseAdConfig(new JSONObject(), platform, new JSONObject(), new JSONObject(), new JSONObject()) {
            @Override public String getUnitId() { return ""; }
            @Override public int[] getRequestInterval() { return new int[0]; }
            @Override public int getFirstDelayTime() { return 0; }
            @Override public DGAdGrade fetchPriceGradle(Double price) { return DGAdGrade.Low; }
        };
        // The AdMob network name reads the admob section.
        assertEquals(0.8, config.getChannelInterRatio("Google AdMob"), 0);
        // A network without its own section here reads the other section and gets 0.5.
        assertEquals(0.5, config.getChannelRvRatio("Mintegral"), 0);
        // Unity Ads does not take the other section's 0.5; it gets 1.0.
        assertEquals(1.0, config.getChannelRvRatio("Unity Ads"), 0);
    }
}
