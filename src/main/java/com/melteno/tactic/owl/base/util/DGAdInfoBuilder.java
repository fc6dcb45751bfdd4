/*
 * Builds DGAdInfo records describing an ad from one of three sources: an in-house adapter, a MAX
 * ad with revenue data supplied by the caller, or only a waterfall test name, unit id and type.
 * The first two fill price fields so that eCPM is per thousand impressions and revenue is per
 * impression. They also set the mediation tag and put a revenueSource string into a response
 * extras bundle. The third leaves every other field at DGAdInfo's defaults.
 */
package com.melteno.tactic.owl.base.util;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdRevenueSource;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;

public class DGAdInfoBuilder {
    public static DGAdInfo build(DGAdAdapter adapter){
        DGAdInfo info =  new DGAdInfo();
        info.setToken("");
        info.setTransactionId(adapter.getTransactionId());
        info.setAdType(adapter.getAdType());
        info.setPlatform(adapter.getPlatform());
        info.setNetworkName(adapter.getPlatform().getName());
        info.setUnitId(adapter.getPlatformId());
        info.setNetworkUnitId(adapter.getNetworkUnitId());
        // The adapter price is taken as eCPM, so revenue for one impression is a thousandth of it:
        // a price of 2.5 gives revenue 0.0025.
        info.setEcpm(adapter.getPrice());
        info.setRevenue(adapter.getPrice() *0.001);
        info.setCurrency("USD");
        info.setAdGrade(adapter.getGrade());
        info.setSubs(adapter.isSubs());
        info.setAdMedian(DGAdMedian.InHouse);
        info.setCreativeId(adapter.getCreativeId());
        // The response id reuses the creative id; the adapter supplies no separate response id.
        info.setResponseId(adapter.getCreativeId());
        Bundle extras = new Bundle();
        extras.putString("revenueSource", DGAdRevenueSource.Self.name());
        info.setResponseExtras(extras);
        return info;
    }

    public static DGAdInfo build(MaxAd ad, String token, String transactionId, double max_revenue, String currency, String revenue_source){
        DGAdInfo info =  new DGAdInfo();
        info.setToken(token);
        info.setTransactionId(transactionId);

        info.setAdType(Supports.getAdType(ad));
        info.setPlatform(Supports.getAdPlatform(ad));
        info.setNetworkName(ad.getNetworkName());
        info.setUnitId(ad.getAdUnitId());
        info.setNetworkUnitId(ad.getNetworkPlacement());
        // USD is a default that only the positive max_revenue branch below overwrites.
        info.setCurrency("USD");
        info.setAdGrade(Supports.getGrade(ad));
        info.setAdMedian(DGAdMedian.Max);
        info.setAdDspId(ad.getDspId());
        info.setAdDspName(ad.getDspName());
        info.setAdReviewCreativeId(ad.getAdReviewCreativeId());
        final MaxAdWaterfallInfo waterfall = ad.getWaterfall();
        if ( waterfall != null )
        {
            info.setAdWaterfallTestName(waterfall.getTestName());
        }

        info.setCreativeId(ad.getCreativeId());
        Bundle extras = new Bundle();
        extras.putString("revenueSource", revenue_source);
        info.setResponseExtras(extras);
        // A positive caller-supplied max_revenue wins and is taken as eCPM in the caller's
        // currency. Zero or negative falls back to the ad's own per-impression revenue, so ad
        // revenue 0.0025 yields eCPM 2.5 in USD.
        if(max_revenue > 0) {
            info.setCurrency(currency);
            info.setEcpm(max_revenue);
            info.setRevenue(max_revenue*0.001);
        } else {
            //计算cpm
            info.setRevenue(ad.getRevenue());
            info.setEcpm(ad.getRevenue()*1000);
        }
        info.setResponseId(ad.getCreativeId());

        // Subs is false for Google ad platforms and for the one other platform tested here. It is
        // true for all others, including the AppLovin fallback that getAdPlatform returns for
        // unrecognised networks.
        if(info.getPlatform().isGoogleAd() || info.getPlatform() == DGAdPlatform.Facebook) {
            info.setSubs(false);
        }else{
            info.setSubs(true);
        }
        return info;
    }

    /**
     * Token, prices, platform and extras are left at whatever DGAdInfo defaults to.
     */
    public static DGAdInfo build(String waterfallTestName, String adUnitId, DGAdType adType){
        DGAdInfo info = new DGAdInfo();
        info.setAdType(adType);
        info.setUnitId(adUnitId);
        info.setAdWaterfallTestName(waterfallTestName);
        return info;
    }
}
