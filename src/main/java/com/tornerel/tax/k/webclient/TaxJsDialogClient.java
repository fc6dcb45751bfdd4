/*
 * Handles JavaScript dialogs without showing any UI. Each callback logs the page's message at
 * debug level, confirms the dialog and returns true so the WebView treats it as handled.
 */
package com.tornerel.tax.k.webclient;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

public class TaxJsDialogClient  extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        byte[] bytes1 = {};
        byte[] bytes2= new byte[]{-96,15} ;
        LogUtil.d(StringCipher.Decryptor.decrypt(bytes1, bytes2), message);
        // Confirming without a dialog makes window.alert return at once.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        byte[] bytes1 = {};
        byte[] bytes2= new byte[]{-119,-20} ;
        LogUtil.d(StringCipher.Decryptor.decrypt(bytes1, bytes2), message);
        // The page's confirm call always receives OK.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        byte[] bytes1 = {};
        byte[] bytes2= new byte[]{-26,68} ;
        LogUtil.d(StringCipher.Decryptor.decrypt(bytes1, bytes2), message);
        // The prompt is confirmed without the user entering any text.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        byte[] bytes1 = {};
        byte[] bytes2= new byte[]{} ;
        LogUtil.d(StringCipher.Decryptor.decrypt(bytes1, bytes2), message);
        // Confirming before-unload lets the navigation go ahead.
        result.confirm();
        return true;
    }
}
