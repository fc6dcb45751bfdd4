/*
 * Shows either the terms of service or the privacy policy in a WebView inside a near-full-screen
 * dialog. The URLs are read from manifest meta-data. A single static instance is reused, and the
 * static isShowTerms flag picks which document onCreate loads. Because a Dialog's onCreate runs
 * only on the first show of an instance, the flag must be set before that show. showPP and
 * showTerms run on AppContext with the current activity, and dismiss or Back clears the instance.
 * setOnConfigChange dismisses and rebuilds the dialog so its size is recomputed.
 */
package com.melteno.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melteno.common.AppContext;
import com.melteno.privacy.tools.DGPrivacyDips;
import com.melteno.privacy.tools.DGPrivacyUtils;

public class DGSpreadPrivacyPolicy extends Dialog {

    protected static final String TermsOfService_URL_META_DATA_KEY = "TermsOfService_URL";
    protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";

    protected Context context;
    protected WebView ppWebView;

    /**
     * Static so it survives the instance being recreated in setOnConfigChange, which then re-opens
     * the same document.
     */
    private static boolean isShowTerms;
    private Window window = null;
    private int padding = 10;
    /**
     * Stays -1 below API 28, where the window attribute it copies does not exist.
     */
    int layoutInDisplayCutoutMode = -1;

    private static DGSpreadPrivacyPolicy sInstance;


    public DGSpreadPrivacyPolicy(Context mContext) {
        super(mContext, R.style.spread_dialog);
        this.context = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_spread_privacy_policy);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Drawable dDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(dDrawable);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        getWindow().setDimAmount(0.8f);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // Width is 90% of the screen width converted from dips back to pixels; for example, 1080
        // px gives 972 px.
        layoutParams.width = (int) ((int) DGPrivacyDips.dipsToFloatPixels(DGPrivacyDips.screenWidthAsIntDips(DGPrivacyUtils.getActivity()),DGPrivacyUtils.getActivity()) * 0.9);
        // Height is the real screen height minus a 50-dip bar, padding above and below, and the
        // status bar. For example, 2400 − 150 − 20 − 72 = 2158 px at density 3.0 with a 72 px
        // status bar.
        layoutParams.height = getRealScreenHeight(DGPrivacyUtils.getContext()) - getBannerHeightInPixels() - padding*2 - getStatusBarHeight();

        layoutParams.gravity = Gravity.TOP;
        // The cutout field can only be read on API 28 and later; below that the -1 value never
        // matches SHORT_EDGES.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){

            layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
        }

        //如果是刘海屏，下移状态栏高度
        if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES ){

            // When the window may draw into the cutout area, it is pushed below the status bar as
            // well as padded.
            layoutParams.y = getStatusBarHeight() + padding;

        }else {
            layoutParams.y = padding;
        }
        getWindow().setAttributes(layoutParams);


        Button button = findViewById(R.id.pp_close_button);
        button.setOnClickListener(view -> dismiss());

        TextView textView = findViewById(R.id.pp_title_textview);
        String url;
        if (isShowTerms) {
            url = DGPrivacyUtils.getMetaData(context, TermsOfService_URL_META_DATA_KEY);
            textView.setText(R.string.terms_of_service);
        } else {
            textView.setText(R.string.privacy_policy);
            url = DGPrivacyUtils.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);
        }
        ppWebView = findViewById(R.id.ppWebView);

        ppWebView.loadUrl(url);
        // Loading every link inside this WebView keeps navigation in the dialog instead of handing
        // it to another app.
        ppWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    public int getBannerHeightInPixels() {
        // Reserves 50 dips of vertical space, which onCreate subtracts from the dialog height.
        return (int) DGPrivacyDips.asFloatPixels(50, DGPrivacyUtils.getContext());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping the instance makes the next show build a new dialog, so onCreate runs again and
        // reads isShowTerms afresh.
        sInstance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        sInstance = null;
    }

    public static void showPP() {

        AppContext.run(() -> {
            Activity activity = AppContext.getInstance().getActivity();
            if(activity != null){
                DGSpreadPrivacyPolicy.showPrivacyPolicy(activity);

            }else {
                Log.e("DGSpreadPrivacyPolicy","showPP context is null");
            }

        });
    }

    public void hidePP(){
        // Unlike dismiss, hide keeps sInstance, so a later show reuses this dialog with the
        // document it already loaded.
        this.hide();
    }

    public static void showTermsOfService(Context context) {
        // The flag is set before any new instance is created, so a freshly created dialog loads
        // the terms; an instance that was hidden and is still alive keeps its content.
        isShowTerms = true;
        if (sInstance == null) {
            sInstance = new DGSpreadPrivacyPolicy(context);
        }
        sInstance.window = sInstance.getWindow();
        sInstance.show();
    }
    /** 游戏内陈列介入服务协议  */
    public static void showTerms() {

        AppContext.run(() -> {
            Activity activity = AppContext.getInstance().getActivity();
            if(activity != null){
                DGSpreadPrivacyPolicy.showTermsOfService(activity);

            }else {
                Log.e("DGSpreadPrivacyPolicy","showTerms context is null");
            }

        });
    }

    public static void showPrivacyPolicy(Context context) {
        isShowTerms = false;
        if (sInstance == null) {
            sInstance = new DGSpreadPrivacyPolicy(context);
        }
        sInstance.window = sInstance.getWindow();
        sInstance.show();
    }


    public static int getRealScreenHeight(Context context){
        WindowManager windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }



    /**
     * Dismissing first clears sInstance, so the show call builds a new dialog whose onCreate
     * recomputes size and offset for the new orientation.
     */
    public static void setOnConfigChange(){
        if(sInstance != null){
            Log.e("DGSpreadPrivacyPolicy","setOnConfigChange---");
            Log.e("DGSpreadPrivacyPolicy","isShowTerms---"+isShowTerms);
            if(isShowTerms){
                sInstance.dismiss();
                showTermsOfService(DGPrivacyUtils.getActivity());
            }else{
                sInstance.dismiss();
                showPrivacyPolicy(DGPrivacyUtils.getActivity());
            }
        }
    }
    //获取StatusBar的高度
    public static int getStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            // Reads the platform's own status bar dimension; an id of 0 means it was not found.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        // Returned when the lookup finds nothing or throws.
        return 75;
    }


}
