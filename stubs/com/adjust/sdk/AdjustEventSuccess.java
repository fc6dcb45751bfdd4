// Stand-in for the Adjust v4 attribution SDK (an ad-attribution service is not rebuilt): a tracked event's success.
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken;
}
