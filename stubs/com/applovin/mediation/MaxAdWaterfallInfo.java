// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): the waterfall an ad came from.
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    String getTestName();
}
