package com.tornerel.tax.api;

/** Options the host hands to {@link TorneRelAds#init}. */
public class TorneRelAdsConfiguration {
    public boolean debug;
}
