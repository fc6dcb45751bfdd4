package com.tornerel.tax.ad.flow;

import com.tornerel.tax.omid.OmidScriptLoader;

public class SessionContainer implements OmidScriptLoader.LoadCallback {
    public final PrivacyAdView adContainer;
    public final boolean omidEnabled;

    public SessionContainer(PrivacyAdView adContainer, boolean omidEnabled) {
        this.adContainer = adContainer;
        this.omidEnabled = omidEnabled;
    }
}
