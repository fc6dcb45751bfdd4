/*
 * Builds a Robolectric app whose meta-data lists the four products, then sets up the billing
 * implementation behind UnityIap with a fresh activity and itself as callback. It turns each
 * callback into a one-line string in events. The three factories first close PaidStore and then
 * choose the key the app holds: unpaid() leaves the store closed, paid() gives the app the key
 * returned by opening the store, and paidWithWrongKey() opens the store but gives the app
 * PaidStore.otherKey(). Tests call idle() after each action so posted callbacks land, then take()
 * to read and clear what arrived.
 */
package com.melteno.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.PaidStore;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.iap.googleplay.DDIap;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.melteno.unity.iap.UnityIapCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rig: starts purchases as GameActivity does (UnityIap setup with the game activity) over
 * products "coins", "no_ads" (not consumed), "vip" and "vip_year" (subscriptions), and records
 * what the game is told.
 */
public class IapRig implements UnityIapCallback {
    /**
     * Callback strings in arrival order; take() empties it between steps.
     */
    public final List<String> events = new ArrayList<>();
    public final Activity activity;

    public static IapRig unpaid() throws Exception {
        PaidStore.close();
        return new IapRig("");
    }

    public static IapRig paid() throws Exception {
        PaidStore.close();
        return new IapRig(PaidStore.open());
    }

    /** The store signs purchases, but the app holds another key. */
    public static IapRig paidWithWrongKey() throws Exception {
        PaidStore.close();
        PaidStore.open();
        return new IapRig(PaidStore.otherKey());
    }

    private IapRig(String appKey) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false));
        // Clears the static INSTANCE of DDIap by reflection, so a rig does not pick up the object
        // an earlier rig set up in the same process.
        Field instance = DDIap.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // The meta-data bundle is edited in place on the shadow package info, and all four keys
        // are written before the setup call below.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString(GooglePlayIap.META_PUBLIC_KEY, appKey);
        // The in-app list has a space after its comma and the subscription list has none;
        // setupReportsBillingAndPrices expects all four names back, so both forms are read.
        meta.putString(GooglePlayIap.META_INAPP_SKUS, "coins, no_ads");
        meta.putString(GooglePlayIap.META_SUBS_SKUS, "vip,vip_year");
        meta.putString(GooglePlayIap.META_NON_CONSUMABLE_SKUS, "no_ads");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().setActivity(activity);
        UnityIap.getInstance().getImpl().setup(activity, this);
        // Drains the main looper so the setup result and price details are already in events when
        // a factory returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events so far, then forgets them. */
    public List<String> take() {
        // Copies before clearing, so the returned list is unaffected by later callbacks.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private static String price(IUnitySkuDetails details) {
        // Null details give "none"; otherwise the price, micros and currency are joined by spaces,
        // such as "$0.99 990000 USD".
        return details == null ? "none" : details.getPrice() + " " + details.getPriceAmountMicros() + " " + details.getPriceCurrencyCode();
    }

    @Override
    public void onIapSetupDidFinish(boolean success) {
        events.add("setup " + success);
    }

    @Override
    public void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases) {
        // An empty array still records "subscriptions" alone, which is what the paid no_ads
        // purchase reports.
        StringBuilder skus = new StringBuilder("subscriptions");
        for (IUnityPurchase purchase : purchases) {
            skus.append(' ').append(purchase.getSku());
        }
        events.add(skus.toString());
    }

    @Override
    public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails) {
        StringBuilder details = new StringBuilder("details");
        for (IUnitySkuDetails detail : skuDetails) {
            // Each product appears as sku/type=price, e.g. "vip/SUBSCRIPTION=$0.99".
            details.append(' ').append(detail.getSku()).append('/').append(detail.getSkuType()).append('=').append(detail.getPrice());
        }
        events.add(details.toString());
    }

    @Override
    public void onIapQuerySkuDetailDidFail(String error) {
        events.add("details failed " + error);
    }

    @Override
    public void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails) {
        events.add("start " + sku + " " + price(skuDetails));
    }

    @Override
    public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {
        events.add("revoke " + purchase.getSku());
    }

    @Override
    public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        events.add("finish " + purchase.getSku() + "/" + purchase.getSkuType() + " " + price(skuDetails));
    }

    @Override
    public void onIapPurchaseDidFail(String sku, IUnitySkuDetails skuDetails, String error) {
        events.add("fail " + sku + " " + price(skuDetails) + ": " + error);
    }
}
