package com.tornerel.tax.ui;

/** The player of an app-open ad: the video player under its own activity. */
public class AppOpenAdActivity extends TaxVideoActivity {
    public static void launch(String adId) {
        start(AppOpenAdActivity.class, adId);
    }
}
