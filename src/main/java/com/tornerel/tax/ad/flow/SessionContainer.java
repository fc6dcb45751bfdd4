/*
 * Load callback for the measurement script that carries the target PrivacyAdView and the
 * measurement flag. It forwards the loaded script to an OmidSessionStarter posted to the main
 * thread.
 */
package com.tornerel.tax.ad.flow;

import com.tornerel.tax.omid.OmidScriptLoader;
import com.tornerel.tax.util.Handlers;

public class SessionContainer implements OmidScriptLoader.LoadCallback {
    public final PrivacyAdView adContainer;
    public final boolean omidEnabled;

    public SessionContainer(PrivacyAdView adContainer, boolean omidEnabled) {
        this.adContainer = adContainer;
        this.omidEnabled = omidEnabled;
    }

    @Override
    public void onLoaded(String script) {
        // The starter works on the web view, so it runs through the main-thread post rather than
        // on the thread that delivered onLoaded.
        Handlers.postToMain(new OmidSessionStarter(this, script));
    }
}
