// Stand-in for Amazon Publisher Services (ad service, not rebuilt): a bid for the requested slots.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> adSizes;
    private final String bidId;

    public DTBAdResponse(List<DTBAdSize> adSizes, String bidId) {
        this.adSizes = adSizes;
        this.bidId = bidId;
    }

    public List<DTBAdSize> getDTBAds() {
        return adSizes;
    }

    public String getBidId() {
        return bidId;
    }
}
