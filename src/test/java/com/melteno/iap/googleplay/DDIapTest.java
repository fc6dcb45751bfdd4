/*
 * Runs purchases through UnityIap's implementation against billing set up by IapRig. It then
 * checks what the store still owns through PaidStore, and the event strings the rig recorded.
 * IapRig.paid or paidWithWrongKey picks the outcome, and IapRig.idle lets the asynchronous billing
 * callbacks finish. rig.take returns the recorded events and clears them, so a test can drop setup
 * events before the part it compares.
 */
package com.melteno.iap.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.melteno.billing.IapRig;
import com.melteno.billing.UnityIap;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DDIap's purchase rules, with the stand-in set to paid by the test. */
@RunWith(RobolectricTestRunner.class)
public class DDIapTest {
    /**
     * The price text that each start, finish and fail event carries after the product.
     */
    private static final String PRICE = "$0.99 990000 USD";

    /**
     * Lists a type's owned purchases by their first SKU, marking acknowledged ones with (ack), for
     * example no_ads(ack) for one acknowledged no_ads purchase; the result is an empty string when
     * nothing is owned.
     */
    private static String ownedSkus(String type) {
        StringBuilder skus = new StringBuilder();
        for (Purchase purchase : PaidStore.owned(type)) {
            skus.append(purchase.getSkus().get(0)).append(purchase.isAcknowledged() ? "(ack) " : " ");
        }
        return skus.toString().trim();
    }

    @Test
    public void consumablesAreConsumedOthersAcknowledged() throws Exception {
        IapRig rig = IapRig.paid();
        rig.take();

        UnityIap.getInstance().getImpl().purchase("coins");
        UnityIap.getInstance().getImpl().purchase("no_ads");
        UnityIap.getInstance().getImpl().subscription("vip");
        IapRig.idle();

        // coins was consumed and no longer appears; no_ads stays owned and acknowledged.
        assertEquals("no_ads(ack)", ownedSkus(BillingClient.SkuType.INAPP));
        assertEquals("vip(ack)", ownedSkus(BillingClient.SkuType.SUBS));
        // containsAll leaves the order of the three finish events unchecked.
        assertTrue(rig.events.containsAll(Arrays.asList("finish coins/CONSUMABLE " + PRICE,
                "finish no_ads/ENTITLED " + PRICE, "finish vip/SUBSCRIPTION " + PRICE)));
    }

    @Test
    public void restoreReportsSubscriptionsAndTheChangeReplacesTheOld() throws Exception {
        IapRig rig = IapRig.paid();
        UnityIap.getInstance().getImpl().subscription("vip");
        IapRig.idle();
        // Drops the events from buying vip so that only the restore is compared.
        rig.take();

        DDIap.getInstance().restore();
        IapRig.idle();
        // Restore lists the owned subscription and then finishes it again.
        assertEquals(Arrays.asList("subscriptions vip", "finish vip/SUBSCRIPTION " + PRICE), rig.take());

        UnityIap.getInstance().getImpl().updateSubscription("vip", "vip_year");
        IapRig.idle();
        // The old subscription is replaced rather than kept beside the new one.
        assertEquals("vip_year(ack)", ownedSkus(BillingClient.SkuType.SUBS));
        // The change starts the new SKU, reports subscriptions, then finishes vip_year.
        assertEquals(Arrays.asList("start vip_year " + PRICE, "subscriptions vip", "finish vip_year/SUBSCRIPTION " + PRICE),
                rig.take());
    }

    @Test
    public void noAdsFromTheSkuSettingElseFromThePurchaseType() throws Exception {
        IapRig.paid();
        DDIap iap = DDIap.getInstance();

        // coins is registered with no-ads turned off.
        iap.setNoAdInfo("coins", false);
        UnityIap.getInstance().getImpl().purchase("coins");
        UnityIap.getInstance().getImpl().subscription("vip");
        IapRig.idle();
        // Neither the coins purchase nor the vip subscription turns no-ads on.
        assertFalse(iap.isNoAD());

        UnityIap.getInstance().getImpl().purchase("no_ads");
        IapRig.idle();
        // Buying no_ads turns it on.
        assertTrue(iap.isNoAD());
    }

    @Test
    public void badSignatureFailsThePurchase() throws Exception {
        IapRig rig = IapRig.paidWithWrongKey();
        rig.take();

        UnityIap.getInstance().getImpl().purchase("coins");
        IapRig.idle();

        // The purchase starts, then fails with its pay info missing.
        assertEquals(Arrays.asList("start coins " + PRICE, "fail coins " + PRICE + ": pay info is null"), rig.take());
        // coins is still owned afterwards, so the failed purchase was not consumed.
        assertEquals(Collections.singletonList("coins"), PaidStore.owned(BillingClient.SkuType.INAPP).get(0).getSkus());
        assertFalse(UnityIap.isIAPNoAD());
    }
}
