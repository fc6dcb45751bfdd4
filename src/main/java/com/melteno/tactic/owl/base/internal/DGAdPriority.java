/*
 * Builds a priority record from a JSON object, with platform id, ecpm and state. Missing keys fall
 * back to an empty platform id, ecpm 0 and state 1. A state of 0 marks the record invalid.
 */
package com.melteno.tactic.owl.base.internal;

import org.json.JSONObject;

public class DGAdPriority {

    private String mPlatformId = null;
    private double mEcpm;
    private int mState;

    /**
     * Returns null for a null object rather than an empty record.
     */
    public static DGAdPriority build(JSONObject json) {
        if (null == json) {
            return null;
        }

        DGAdPriority priority = new DGAdPriority();
        priority.mPlatformId = json.optString("platform");
        priority.mEcpm = json.optDouble("ecpm", 0);
        priority.mState = json.optInt("state", 1);
        return priority;
    }

    public boolean isValid() {
        return 0 != mState;
    }

    public int getState() {
        return mState;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public String getPlatformId() {
        return mPlatformId;
    }
}
