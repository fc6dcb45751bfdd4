/*
 * Holds the media URLs, the click-through URL and the impression trackers read from a VAST
 * document. It can be serialized or written out as JSON.
 */
package com.tornerel.tax.vast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** What VastManager took from a VAST document: the media file (on the network and on disk), click-through, trackers. */
public class VastConfig implements Serializable {
    public String networkMediaFileUrl;
    public String diskMediaFileUrl;
    public String clickThroughUrl;
    /**
     * Starts empty rather than null, so trackers can be appended without a check.
     */
    public ArrayList<String> impressionTrackers = new ArrayList<>();

    public String getDiskMediaFileUrl() {
        return diskMediaFileUrl;
    }

    public String toJsonString() {
        try {
            return new JSONObject()
                    .put("networkMediaFileUrl", networkMediaFileUrl)
                    .put("diskMediaFileUrl", diskMediaFileUrl)
                    .put("clickThroughUrl", clickThroughUrl)
                    .put("impressionTrackers", new JSONArray(impressionTrackers))
                    .toString();
        } catch (Exception e) {
            // Any JSON error yields an empty object instead of an exception. Null fields are
            // simply left out by put.
            return "{}";
        }
    }
}
