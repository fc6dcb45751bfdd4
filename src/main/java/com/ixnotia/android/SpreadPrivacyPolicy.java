/*
 * A dialog that shows, in a WebView with a title and close button, the privacy-policy page whose
 * URL is stored in the app meta-data under PrivacyPolicy_URL. The back key, the close button and
 * hidePP all call hideSystemUI before the dialog goes away. showPrivacyPolicy builds a new dialog
 * on each call.
 */
package com.ixnotia.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welvotra.android.bpdaily.R;
import com.melteno.common.util.Util;
import com.raldefen.android.common.support.UISupport;

public class SpreadPrivacyPolicy extends Dialog {
    protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";
    protected Context context;

    protected WebView ppWebView;

    private Window window = null;

    public SpreadPrivacyPolicy(Context context) {
        super(context, R.style.spread_dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spread_privacy_policy);
        // Lets the back key close the dialog; that goes through onBackPressed below.
        setCancelable(true);

        Button button = findViewById(R.id.pp_close_button);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView titleView = findViewById(R.id.pp_title_textview);
        titleView.setText(R.string.privacy_policy);

        ppWebView = findViewById(R.id.ppWebView);
        String data = Util.getMetaData(PrivacyPolicy_URL_META_DATA_KEY);
        ppWebView .loadUrl(data);
        // Loading the URL into the same view and returning true keeps link clicks inside this
        // WebView instead of handing them to another app.
        ppWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //use internal view to load url.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        UISupport.getInstance().hideSystemUI();
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // Every dismissal passes through here, including the close button's.
        UISupport.getInstance().hideSystemUI();
        super.dismiss();
    }

    public void showPP() {
        window = getWindow();
        show();
    }

    public void hidePP() {
        UISupport.getInstance().hideSystemUI();
        // Unlike dismiss, hide keeps the dialog instance so it can be shown again.
        hide();
    }

    public static void showPrivacyPolicy(Context context){
        SpreadPrivacyPolicy dlg = new SpreadPrivacyPolicy(context);
        dlg.showPP();
    }
}
