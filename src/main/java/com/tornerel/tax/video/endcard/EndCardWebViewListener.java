package com.tornerel.tax.video.endcard;

import com.tornerel.tax.cache.CacheEntry;
import com.tornerel.tax.util.UrlUtils;
import com.tornerel.tax.video.AdWebView;

/** Opens the links of the end card's page: web pages in the in-app browser, other URLs by their action. */
public class EndCardWebViewListener implements AdWebView.AdWebViewListener {
    public final EndCardView endCard;

    public EndCardWebViewListener(EndCardView endCard) {
        this.endCard = endCard;
    }

    @Override
    public void onAdClick(CacheEntry cacheEntry) {
    }

    @Override
    public void onLoadUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            UrlUtils.openInTaxBrowser(endCard.getContext(), url);
        } else {
            UrlUtils.processUrlAction(endCard.getContext(), url);
        }
    }

    @Override
    public void onDestroy() {
    }
}
