// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): a rewarded ad unit, one per unit id.
// Its reward is one "coin" unless the settings stub.max.reward_label / stub.max.reward_amount say otherwise.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, activity.getApplicationContext());
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    protected MaxReward reward() {
        final String label = System.getProperty("stub.max.reward_label", "coin");
        final int amount = Integer.parseInt(System.getProperty("stub.max.reward_amount", "1"));
        return new MaxReward() {
            public String getLabel() { return label; }
            public int getAmount() { return amount; }
        };
    }
}
