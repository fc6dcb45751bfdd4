// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): what an adapter gets at init.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
    boolean isTesting();
}
