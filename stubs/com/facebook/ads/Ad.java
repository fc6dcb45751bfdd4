// Stand-in for Meta Audience Network (ad service, not rebuilt): any ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
