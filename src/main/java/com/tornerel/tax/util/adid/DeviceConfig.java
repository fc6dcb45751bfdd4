package com.tornerel.tax.util.adid;

/** An advertising id and its limit-ad-tracking flag. */
public class DeviceConfig {
    public final String advertisingId;
    public final boolean limitAdTracking;

    public DeviceConfig(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }
}
