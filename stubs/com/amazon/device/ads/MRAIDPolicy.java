// Stand-in for Amazon Publisher Services (ad service, not rebuilt): how MRAID creatives are handled.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
