/*
 * Mutable holder for the state of one ad request: its placement, timing, counters, flags and the
 * linked listener, loader and VAST configuration.
 */
package com.tornerel.tax.request;

import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.ad.flow.AdListener2;
import com.tornerel.tax.vast.VastConfig;

public class AdRequest2 {
    public String placementId;
    public String requestKey;
    public int index;
    public int version;
    public AdResponse adSpace;
    public long createdAt;
    public int timeoutMs;
    public boolean enabled;
    public float ratio;
    public boolean cached;
    public boolean verified;
    public boolean finished;
    public int maxCount;
    /**
     * The counters start at 0 and the flags at false until something assigns them.
     */
    public int loadedCount;
    public int failedCount;
    public boolean started;
    public VastConfig vastConfig;
    public EventReporter2 loader;
    public AdListener2 requestType;
    public AdResponse.AdContent listener;
    public int retryCount;
    public boolean autoRefresh;
}
