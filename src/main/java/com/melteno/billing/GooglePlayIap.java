/*
 * setup reads the manifest settings and starts DDIap with this object as its callback. purchase,
 * subscription and updateSubscription first tell the game a purchase has begun, then launch the
 * flow on the stored activity. Each DDIapCallback method converts DDIap's Purchase and SkuDetails
 * to the Unity types before forwarding them to the game's callback. setup must run before any
 * purchase method, because callback and activity are null until then.
 */
package com.melteno.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.common.AppContext;
import com.melteno.iap.googleplay.DDIap;
import com.melteno.iap.googleplay.DDIapCallback;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.melteno.unity.iap.UnityIapCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In-app purchases through Google Play (DDIap), reported to the game's UnityIapCallback. The
 * store key and the product lists come from the manifest meta-data below; lists are comma
 * separated. DDIap follows the game activity's lifecycle.
 */
public class GooglePlayIap implements DDIapCallback {
    static final String META_PUBLIC_KEY = "com.melteno.iap.public_key";
    static final String META_INAPP_SKUS = "com.melteno.iap.inapp_skus";
    static final String META_SUBS_SKUS = "com.melteno.iap.subs_skus";
    static final String META_NON_CONSUMABLE_SKUS = "com.melteno.iap.non_consumable_skus";

    private UnityIapCallback callback;
    private Activity activity;

    GooglePlayIap() {
        // Registered in the constructor, so DDIap follows the lifecycle from the moment UnityIap's
        // single instance is made. onStart and onStop track the app's resume and pause; onResume,
        // onPause and onDestroy track the game activity.
        AppContext.getInstance().registerAppLifecycleCallbacks(new AppContext.GameLifecycleCallbacks() {
            @Override
            public void onAppDidResume(Context context) {
                DDIap.getInstance().onStart();
            }

            @Override
            public void onGameDidResume(Activity activity) {
                DDIap.getInstance().onResume();
            }

            @Override
            public void onGameDidPause(Activity activity) {
                DDIap.getInstance().onPause();
            }

            @Override
            public void onAppDidPause(Context context) {
                DDIap.getInstance().onStop();
            }

            @Override
            public void onGameDidDestroy(Activity activity) {
                DDIap.getInstance().onDestroy();
            }
        });
    }

    public void setup(Activity activity, UnityIapCallback callback) {
        this.activity = activity;
        this.callback = callback;
        Bundle meta = null;
        try {
            // If the lookup throws or the app has no meta-data, the empty Bundle below is used,
            // which gives a null key and three empty lists.
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (meta == null) {
            meta = new Bundle();
        }
        DDIap.getInstance().onCreate(meta.getString(META_PUBLIC_KEY), skus(meta, META_INAPP_SKUS),
                skus(meta, META_SUBS_SKUS), this, skus(meta, META_NON_CONSUMABLE_SKUS));
    }

    private static List<String> skus(Bundle meta, String key) {
        String value = meta.getString(key);
        // Example: " a, b ,c " is trimmed to "a, b ,c" and split on commas and their surrounding
        // whitespace into [a, b, c]; "a,,b" keeps an empty entry between the commas. Null or empty
        // input gives an empty ArrayList; otherwise Arrays.asList returns a fixed-size list.
        return TextUtils.isEmpty(value) ? new ArrayList<>() : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }

    public void purchase(String sku) {
        // The game hears of the start, with whatever details DDIap holds for the sku, before the
        // purchase flow is launched.
        callback.onIapPurchaseDidStart(sku, DDIap.getInstance().getSkuDetails(sku));
        DDIap.getInstance().purchase(activity, sku);
    }

    public void subscription(String sku) {
        callback.onIapPurchaseDidStart(sku, DDIap.getInstance().getSkuDetails(sku));
        DDIap.getInstance().subscription(activity, sku);
    }

    /**
     * The start is reported for the new sku, not for oldSku.
     */
    public void updateSubscription(String oldSku, String sku) {
        callback.onIapPurchaseDidStart(sku, DDIap.getInstance().getSkuDetails(sku));
        DDIap.getInstance().updateSubscription(activity, oldSku, sku);
    }

    @Override
    public void onIapSetupDidFinish(boolean billingSupported) {
        callback.onIapSetupDidFinish(billingSupported);
    }

    @Override
    public void onIapPurchaseDidFinish(Purchase purchase) {
        // A null purchase is dropped without telling the game.
        if (purchase != null) {
            // Details are looked up by the purchase's first sku only.
            callback.onIapPurchaseDidFinish(DDIap.getInstance().toUnityPurchase(purchase),
                    DDIap.getInstance().getSkuDetails(purchase.getSkus().get(0)));
        }
    }

    @Override
    public void onIapPurchaseDidFail(String sku, String errorMsg) {
        callback.onIapPurchaseDidFail(sku, DDIap.getInstance().getSkuDetails(sku), errorMsg);
    }

    @Override
    public void onIapQuerySkuDetailDidSucceed(SkuDetails[] skuDetails) {
        // Converted one to one, keeping the order; an empty array forwards an empty array.
        IUnitySkuDetails[] details = new IUnitySkuDetails[skuDetails.length];
        for (int i = 0; i < skuDetails.length; i++) {
            details[i] = DDIap.getInstance().toUnitySkuDetails(skuDetails[i]);
        }
        callback.onIapQuerySkuDetailDidSucceed(details);
    }

    @Override
    public void onIapSubscriptionDidUpdate(Purchase[] subscriptions) {
        // Unlike the sku-details path, a null subscriptions array is allowed and reaches the game
        // as null, distinct from an empty array.
        IUnityPurchase[] purchases = null;
        if (subscriptions != null) {
            purchases = new IUnityPurchase[subscriptions.length];
            for (int i = 0; i < subscriptions.length; i++) {
                purchases[i] = DDIap.getInstance().toUnityPurchase(subscriptions[i]);
            }
        }
        callback.onIapSubscriptionDidUpdate(purchases);
    }
}
