package com.tornerel.tax.report.model;

import org.json.JSONObject;

/** The envelope of an API report. */
public class ReportBuilder {
    public static class ReportData {
        public String appId;
        public String eventType;
        public JSONObject payload = new JSONObject();
    }
}
