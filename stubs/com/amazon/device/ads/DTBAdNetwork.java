// Stand-in for Amazon Publisher Services (ad service, not rebuilt): the mediation its bids go to.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
