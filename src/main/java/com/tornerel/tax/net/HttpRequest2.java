package com.tornerel.tax.net;

import com.tornerel.tax.report.model.ReportBuilder;

import java.util.Map;

/** An ad API request: host and path, headers and the JSON report it carries. */
public class HttpRequest2 {
    public final RequestTask.HttpMethod.Type method;
    public String host;
    public String path;
    public Map<String, String> headers;
    public ReportBuilder.ReportData reportData;

    public HttpRequest2(RequestTask.HttpMethod.Type method) {
        this.method = method;
    }
}
