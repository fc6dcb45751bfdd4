/*
 * Creates an AnalyticsThinkingData the first time a label is asked for, so all callers asking for
 * the same label share one object.
 */
package com.melteno.analytics.thinkingdata;

import java.util.EnumMap;
import java.util.Map;

/**
 * One AnalyticsThinkingData per TALabel, made on first use.
 */
public class ThinkingData {
    private static final Map<TALabel, AnalyticsThinkingData> sInstances = new EnumMap<>(TALabel.class);

    /**
     * synchronized makes the check and the put one step, so two threads cannot build two instances
     * for the same label.
     */
    public static synchronized AnalyticsThinkingData sharedInstance(TALabel label) {
        AnalyticsThinkingData instance = sInstances.get(label);
        if (instance == null) {
            instance = new AnalyticsThinkingData(label);
            sInstances.put(label, instance);
        }
        return instance;
    }
}
