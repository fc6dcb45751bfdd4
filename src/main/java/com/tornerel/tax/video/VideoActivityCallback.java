/*
 * Report callback for EventReporter that only keeps a reference to the video activity and declares
 * no methods of its own.
 */
package com.tornerel.tax.video;

import com.tornerel.tax.cache.EventReporter;
import com.tornerel.tax.ui.TaxVideoActivity;

public class VideoActivityCallback implements EventReporter.ReportCallback {
    public final TaxVideoActivity activity;

    public VideoActivityCallback(TaxVideoActivity activity) {
        this.activity = activity;
    }

}
