/*
 * Mirrors page load progress in the host activity's title and progress bar, and shows the page URL
 * once loading completes.
 */
package com.tornerel.tax.k.webclient;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

public class TaxBrowserChromeClient extends WebChromeClient {

    public final TaxBrowserActivity activity;

    public TaxBrowserChromeClient(TaxBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        byte[] bytes1 = {};
        byte[] bytes2 = new byte[]{-120,53};
        activity.setTitle(StringCipher.Decryptor.decrypt(bytes1,bytes2));
        // WebView reports progress from 0 to 100, and Activity.setProgress takes 0 to 10000, so
        // the value is multiplied by 100.
        activity.setProgress(newProgress * 100);
        if(newProgress == 100) {
            activity.setTitle(view.getUrl());
        }
    }
}
