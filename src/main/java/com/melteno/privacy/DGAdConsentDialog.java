/*
 * Builds and shows a consent dialog from an inflated layout. It turns the terms and privacy
 * phrases inside the body text into tappable links that report to a Listener. The dialog cannot be
 * cancelled, so its single OK button, which reports consent as true, is the only way out. The
 * dialog lives in the static mDialog: showConsent creates it and then calls setOnConfigChange to
 * show it, size it and restyle its buttons. The same method can be called again after a
 * configuration change to re-size a dialog that is still open, and dismissal clears mDialog so
 * later calls do nothing.
 */
package com.melteno.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.melteno.privacy.tools.DGPrivacyDips;
import com.melteno.privacy.tools.DGPrivacyUtils;

/**
 * GDPR弹出框
 */
public class DGAdConsentDialog {

    public enum UrlType {
        /** 隐私策略 */
        Privacy,
        /** 服务条款 */
        Service
    }

    public interface Listener {
        void onClickUrl(UrlType type);
        void onDismissWithConsent(boolean result);
    }

    /**
     * Shared by every static method here; it is non-null only between showConsent and dismissal.
     */
    private static Dialog mDialog;
    private static View contentView;

    private static View ll_root;
    private static boolean isSetParams ;

    public static void showConsent(Context ctx, final Listener listener) {
        if (!(ctx instanceof Activity)) return;
        Activity activity = (Activity) ctx;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.consent_dialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.consent, null);
        contentView.setSystemUiVisibility(contentView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        TextView contentTextView = contentView.findViewById(R.id.content_text);
        AppCompatTextView tv_title = contentView.findViewById(R.id.content_title);
        tv_title.setText(ctx.getResources().getString(R.string.consent_title));

        final String ppText = ctx.getString(R.string.consent_pp);
        final String[] urlTexts = new String[]{ctx.getString(R.string.consent_terms), ppText};

        // If the layout's text is styled rather than a plain String, the method returns before
        // building or showing any dialog.
        if (!(contentTextView.getText() instanceof String)) {
            return;
        }

        String contentText = (String) contentTextView.getText();
        SpannableString spannableContent = new SpannableString(contentTextView.getText());

        for (final String linkText : urlTexts) {
            // Only the last occurrence of each phrase becomes a link, and a phrase that is absent
            // is skipped; for example, a phrase of 14 characters found at index 40 gets spans over
            // 40 to 54.
            int selectionStart = contentText.lastIndexOf(linkText);
            if (selectionStart == -1) {
                continue;
            }

            spannableContent.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        // The tapped phrase is matched against the privacy text, so any other
                        // linked phrase is reported as Service.
                        listener.onClickUrl(linkText.equals(ppText) ? UrlType.Privacy : UrlType.Service);
                    }
                    widget.postInvalidate();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the underline the clickable span would draw itself; the look comes
                    // from the color and underline spans added below.
                    ds.setUnderlineText(false);
                }

            }, selectionStart, selectionStart + linkText.length(), 0);

            spannableContent.setSpan(new ForegroundColorSpan(Color.parseColor("#148b98")), selectionStart, selectionStart + linkText.length(), 0);
            spannableContent.setSpan(new UnderlineSpan(),selectionStart,selectionStart + linkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // Without a LinkMovementMethod the text view does not pass taps to the ClickableSpans.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setText(spannableContent, TextView.BufferType.SPANNABLE);

        // This handler is the only exit from the dialog: it reports consent true to the listener
        // and then dismisses.
        builder.setView(contentView).setPositiveButton(R.string.consent_ok, (dialog, which) -> {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.alertdialog_single_selector);
            if (listener != null) {
                listener.onDismissWithConsent(true);
            }
            dialog.dismiss();
        });
        mDialog = builder.create();
        // With cancel and outside-touch disabled, Back or a tap beside the dialog cannot close it
        // without consent being reported.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        // Showing happens here: if DGPrivacyUtils.getContext() is null, setOnConfigChange skips it
        // and the dialog is built but never shown.
        setOnConfigChange(DGPrivacyUtils.getActivity().getResources().getConfiguration());
        // Clearing the static reference makes later configuration-change calls no-ops once the
        // dialog is gone.
        mDialog.setOnDismissListener(dialog -> mDialog = null);
    }

    /**
     * Must run after the dialog is shown, because AlertDialog only creates its buttons then. The
     * positive button becomes a full-width bar 48 dips tall with no margins, and the negative
     * button is hidden.
     */
    public static void setDialogStyle(Dialog _dialog){
        AlertDialog dialog = (AlertDialog) _dialog;

        final Button positiveButton  = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextSize(15);
        positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        positiveButton.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        positiveButton.setPadding(0,0,0,0);
        layoutParams.setMargins(0,0,0,0);
        layoutParams.height = DGPrivacyDips.dipsToIntPixels(48, DGPrivacyUtils.getContext());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        positiveButton.setLayoutParams(layoutParams);

        ViewParent vp = positiveButton.getParent();
        if (vp instanceof ViewGroup) {
            ViewGroup buttonPanel = (ViewGroup) vp;
            buttonPanel.setPadding(0,0,0,0);
        }
        //隐藏左侧按钮
        Button negativeButton  = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
        negativeButton.setLayoutParams(layoutParams1);

    }



    /**
     * getRealMetrics reports the full display height, including areas taken by system bars.
     */
    public static int getRealScreenHeight(Context context){
        WindowManager windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Showing an already visible dialog again has no visible effect, so this method can be called
     * on each configuration change to re-apply size and button style.
     */
    public static void setOnConfigChange(Configuration newConfig){
        if(mDialog != null && DGPrivacyUtils.getContext() != null ){
            mDialog.show();
            setLayoutParams(newConfig);
            //对默认控件的设置
            setDialogStyle(mDialog);
        }

    }
    public static void setLayoutParams(Configuration newConfig){
        //获取Dialog的显示大小和相关参数
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();

        //转化dp为像素
        int screenWidth = (int) DGPrivacyDips.dipsToFloatPixels(DGPrivacyDips.screenWidthAsIntDips(DGPrivacyUtils.getContext()), DGPrivacyUtils.getContext()) ;
        // 横屏
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // In landscape the dialog is centered at 60% of screen width; for example, 2000 px
            // gives 1200 px.
            layoutParams.width = (int) (screenWidth * 0.60f);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.y = 0;
        // 竖屏
        }else{
            // In portrait the dialog leaves a 27-dip margin on each side: at density 3.0 that is
            // 81 px, so a 1080 px screen gives 1080 − 162 = 918 px. It sits at the bottom, raised
            // by a quarter of the real height, so 2400 px gives y = 600.
            layoutParams.width = (int) (screenWidth - DGPrivacyDips.dipsToFloatPixels(27, DGPrivacyUtils.getContext()) * 2);
            int screenHeight = getRealScreenHeight(DGPrivacyUtils.getContext());
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = (int) (screenHeight * 0.25);

        }
        // Attributes only take effect once written back to the window.
        mDialog.getWindow().setAttributes(layoutParams);

    }

}
