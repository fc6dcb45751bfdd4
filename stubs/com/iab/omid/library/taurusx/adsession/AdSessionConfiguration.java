// Stand-in for the IAB Open Measurement SDK (partner build, not served): ad-measurement service, plain; records the session state.
package com.iab.omid.library.taurusx.adsession;

public final class AdSessionConfiguration {
    public final CreativeType creativeType;

    private AdSessionConfiguration(CreativeType creativeType) {
        this.creativeType = creativeType;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(creativeType);
    }
}
