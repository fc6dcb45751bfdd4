// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): the handle of the adapter that
// filled an ad, under the names AdmobHelper and GoogleAdManagerHelper reach by reflection.
package com.applovin.impl.mediation;

import com.applovin.mediation.adapters.MediationAdapterBase;

public class g {
    private final MediationAdapterBase g;

    public g(MediationAdapterBase adapter) {
        this.g = adapter;
    }

    public MediationAdapterBase getAdapter() {
        return g;
    }
}
