// Stand-in for the Adjust v4 attribution SDK (an ad-attribution service is not rebuilt): a tracked event's failure.
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventFailure {
    public String eventToken;
    public JSONObject jsonResponse;
}
