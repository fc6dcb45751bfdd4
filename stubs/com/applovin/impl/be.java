// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): the loaded ad, under the class
// and field names AdmobHelper and GoogleAdManagerHelper reach by reflection. A load answers after
// a short delay on the main looper (no fill for an empty unit id); the network comes from the
// setting stub.max.network (default "AppLovin"), the revenue of an impression in USD from
// stub.max.revenue (default 0).
package com.applovin.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.impl.mediation.g;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import java.util.Locale;
import java.util.UUID;

/**
 * Fills after a fixed delay without any request and fails only for an empty unit id. Unlike MAX,
 * whose network, revenue and creative id come from the auction, here the network and USD revenue
 * come from system properties and the creative id is a random UUID.
 */
public class be implements MaxAd {
    public interface LoadCallback {
        void onLoaded(be ad);

        void onFailed(MaxError error);
    }

    public static final long LOAD_DELAY_MS = 100;
    public static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private final MaxAdFormat format;
    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private final String creativeId = UUID.randomUUID().toString();
    private final g o;

    private be(MaxAdFormat format, String adUnitId, String networkName, double revenue, g handle) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
        this.o = handle;
    }

    public static void load(final String adUnitId, final MaxAdFormat format, final Context context, final LoadCallback callback) {
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    callback.onFailed(error(204, "No Fill"));
                    return;
                }
                String network = System.getProperty("stub.max.network", "AppLovin");
                String lower = network.toLowerCase(Locale.US);
                MediationAdapterBase adapter = null;
                if (lower.contains("admob")) {
                    adapter = new GoogleMediationAdapter(AppLovinSdk.getInstance(context));
                } else if (lower.contains("ad manager")) {
                    adapter = new GoogleAdManagerMediationAdapter(AppLovinSdk.getInstance(context));
                }
                if (adapter != null) {
                    adapter.load(format, lower.contains("native"), context);
                }
                double revenue = Double.parseDouble(System.getProperty("stub.max.revenue", "0"));
                callback.onLoaded(new be(format, adUnitId, network, revenue, new g(adapter)));
            }
        }, LOAD_DELAY_MS);
    }

    public static MaxError error(final int code, final String message) {
        return new MaxError() {
            public int getCode() { return code; }
            public String getMessage() { return message; }
            public MaxAdWaterfallInfo getWaterfall() { return null; }
        };
    }

    /** An impression: the adapter's own paid event first, then MAX's revenue callback. */
    public void onImpression(MaxAdRevenueListener revenueListener) {
        if (o.getAdapter() != null) {
            o.getAdapter().onImpression(revenue);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(this);
        }
    }

    @Override public MaxAdFormat getFormat() { return format; }
    @Override public String getAdUnitId() { return adUnitId; }
    @Override public String getNetworkName() { return networkName; }
    @Override public String getNetworkPlacement() { return ""; }
    @Override public double getRevenue() { return revenue; }
    @Override public String getCreativeId() { return creativeId; }
    @Override public String getDspId() { return null; }
    @Override public String getDspName() { return null; }
    @Override public String getAdReviewCreativeId() { return null; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
}
