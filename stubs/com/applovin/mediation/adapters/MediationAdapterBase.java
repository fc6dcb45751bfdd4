// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): base of the mediation adapters.
// load and onImpression are the stand-in's own hooks: how its ads fill and pay through an adapter.
package com.applovin.mediation.adapters;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected AppLovinSdk getWrappingSdk() {
        return sdk;
    }

    public void load(MaxAdFormat format, boolean nativeAd, Context context) {
    }

    public void onImpression(double revenue) {
    }
}
