/*
 * Opens an ad's link in the in-app browser under its own extra key, and on close removes the ad's
 * slot entry from the shared memory cache.
 */
package com.tornerel.tax.ui;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.k.diskcache.MemoryCache;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

/** The landing page of an ad's link (BaseAdView.openLink): the in-app browser, reading BaseAdView's extras. */
public class TaxWebViewActivity extends TaxBrowserActivity {
    @Override
    public String urlFromIntent() {
        return getIntent().getStringExtra(StringCipher.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void onDestroy() {
        // The slot extra is optional: without it the cache is left untouched. The entry is removed
        // before the parent destroys the web view.
        String slotKey = getIntent().getStringExtra(StringCipher.decrypt(new byte[]{}, new byte[]{-20, -14}));
        if (slotKey != null) {
            MemoryCache.getInstance().cache.remove(slotKey);
        }
        super.onDestroy();
    }
}
