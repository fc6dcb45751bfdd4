package com.tornerel.tax.request;

/** The assets of a loaded native ad, for the host to show. */
public class NativeAdData {
    public String title;
    public String describe;
    public String clickUrl;
    public String callAction;
    public String bgCoverUrl;
    public String iconUrl;
}
