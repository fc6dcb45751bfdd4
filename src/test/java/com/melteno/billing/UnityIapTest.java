/*
 * Drives setup and a no_ads purchase through UnityIap's implementation over an IapRig, comparing
 * the exact callback strings and the no-ads flag. An unpaid store must fail the purchase and leave
 * ads on, while a paid store must finish it and turn ads off.
 */
package com.melteno.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I1-I3 through UnityIap as GameActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class UnityIapTest {
    /**
     * The form IapRig.price gives for details priced at $0.99.
     */
    private static final String PRICE = "$0.99 990000 USD";

    @Test
    public void setupReportsBillingAndPrices() throws Exception {
        IapRig rig = IapRig.unpaid();

        // One details event carries all four products in meta-data order, with no_ads, which the
        // rig lists as non-consumable, typed ENTITLED.
        assertEquals(Arrays.asList("setup true",
                "details coins/CONSUMABLE=$0.99 no_ads/ENTITLED=$0.99 vip/SUBSCRIPTION=$0.99 vip_year/SUBSCRIPTION=$0.99"),
                rig.take());
    }

    @Test
    public void unpaidPurchaseFailsToTheGame() throws Exception {
        IapRig rig = IapRig.unpaid();
        // Drops the setup events so only the purchase's events remain.
        rig.take();

        UnityIap.getInstance().getImpl().purchase("no_ads");
        IapRig.idle();

        assertEquals(Arrays.asList("start no_ads " + PRICE,
                "fail no_ads " + PRICE + ": No payment made: the billing stand-in answers unpaid"), rig.take());
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void paidNoAdsPurchaseFinishesAndRemovesAds() throws Exception {
        IapRig rig = IapRig.paid();
        rig.take();

        UnityIap.getInstance().getImpl().purchase("no_ads");
        IapRig.idle();

        // An empty subscriptions update arrives between start and finish.
        assertEquals(Arrays.asList("start no_ads " + PRICE, "subscriptions", "finish no_ads/ENTITLED " + PRICE), rig.take());
        assertTrue(UnityIap.isIAPNoAD());
    }
}
