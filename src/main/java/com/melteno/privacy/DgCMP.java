/*
 * Runs the consent flow. initCMP builds request parameters, with a debug geography and a hashed
 * test device id in debug mode. It may reset stored consent, requests a consent-info update, and
 * loads the form when one is available. Every success and failure path ends in tryShowAdPrivacy,
 * which uses isS3OpenCMP to choose between this library's own dialog, through PrivacyManager, and
 * the UMP form. Rejection counts and a first-show flag persist in default SharedPreferences, and
 * vendor consent is read from the IABTCF_VendorConsents key. Listeners must be set before initCMP
 * so the asynchronous callbacks can use them.
 */
package com.melteno.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.privacy.tools.DgPrivacyLog;
import com.melteno.privacy.tools.DgPrivacySetting;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DgCMP {

    public static final String TAG = "DGPrivacy-DgCMP";

    public static final String CMP_MANUAL_CONTROL = "cmp_manual_control";

    public interface CMPListener {
      void onCMPShow(boolean isFirst);
      void onCMPDismiss(boolean isAgree);
    }

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private boolean isS3OpenCMP;
    private int cmpShowTimes;
    SharedPreferences sharedPreferences;

    private static final String CMP_REJECT_TIMES ="cmp_reject_times";
    private static final String CMP_IS_FIRST_SHOW ="cmp_is_first_show";


    /**
     * Stores the flag and cap before the private overload, whose isCanShowCMP check reads
     * cmpShowTimes.
     */
    public void initCMP(Activity activity, boolean isS3OpenCMP, int cmpShowTimes) {
        this.isS3OpenCMP = isS3OpenCMP;
        this.cmpShowTimes = cmpShowTimes;
        initCMP(activity);

    }



    private void initCMP(Activity activity) {

        ConsentRequestParameters params;
        if(DgPrivacySetting.INSTANCE.isDebug()){

            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(DgPrivacySetting.INSTANCE.getDebugGeography())
                    .addTestDeviceHashedId(getTestDeviceHashedId(activity))
                    .build();
             params = new ConsentRequestParameters.Builder()
                            .setConsentDebugSettings(debugSettings)
                            .build();

        }else {

             params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

         consentInformation = UserMessagingPlatform.getConsentInformation(activity);
         // Must be assigned before isCanShowCMP below, which reads the reject count from it.
         sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Do production control
         if(isCanShowCMP(activity)){
             // Reset clears stored consent so the form can be required again. With cmpShowTimes 2,
             // reset happens while the reject count is 0, 1 or 2 and no vendor consent is stored,
             // but not at 3.
             consentInformation.reset();

         }

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {

                    DgPrivacyLog.INSTANCE.e(TAG,"google回调成功");

                    if(consentInformation.isConsentFormAvailable()){
                        DgPrivacyLog.INSTANCE.e(TAG,"可以展示CMP");
                        loadConsentForm(activity);

                    }else{
                        DgPrivacyLog.INSTANCE.e(TAG,"不能展示CMP");
                        // With no form available, only the own dialog can appear, and only on the
                        // non-CMP path or in the US.
                        tryShowAdPrivacy(activity);
                    }

                },
                formError -> {
                    // A failed update still continues to the display decision, so the own dialog
                    // can appear without UMP data.
                    tryShowAdPrivacy(activity);
                    String msg = "code : "+formError.getErrorCode()+" msg : "+formError.getMessage();
                    DgPrivacyLog.INSTANCE.e(TAG,String.format("onConsentInfoUpdateFailure:%s", msg));
                });

    }

    private void loadConsentForm(Activity activity) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                consentFormCMP -> {
                    // 仅在需要授权时保存表单
                    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED){
                        // When status is not REQUIRED, consentForm stays null, and tryShowCMP
                        // falls through to the US-only own dialog.
                        consentForm = consentFormCMP;
                    }

                    DgPrivacyLog.INSTANCE.e(TAG,"CMP load consent success");
                    tryShowAdPrivacy(activity);


                },
                formError -> {
                    tryShowAdPrivacy(activity);
                    String msg = "code : "+formError.getErrorCode()+" msg : "+formError.getMessage();
                    DgPrivacyLog.INSTANCE.e(TAG,String.format("onConsentInfoUpdateFailure:%s", msg));

                });
    }

    private void tryShowAdPrivacy(Activity activity) {
        // When the flag is false, a loaded UMP form is never shown.
        if(!isS3OpenCMP){
            showConsent(activity);
        }else{
            tryShowCMP(activity);
        }
    }

    // 本地控制开关
    private boolean isCanShowCMP(Context context){
        // True while rejections are at most the cap and no vendor consent string is stored.
        return getCMPRejectTimes() <= cmpShowTimes && !isVendorConsents(context);
    }

    private void addCMPRejectTimes(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int rejectTimes = sharedPreferences.getInt(CMP_REJECT_TIMES,0);
        // The compound assignment writes the incremented count, so the first rejection stores 1.
        editor.putInt(CMP_REJECT_TIMES,rejectTimes +=1);
        editor.apply();
    }
    private int getCMPRejectTimes(){
        return sharedPreferences.getInt(CMP_REJECT_TIMES,0);
    }
    private void setCMPIsShow(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CMP_IS_FIRST_SHOW,false);
        editor.apply();
    }

    private boolean getCMPIsFirstShow(){
        return sharedPreferences.getBoolean(CMP_IS_FIRST_SHOW,true);
    }



    private CMPListener cmpListener;
    public DGAdConsentDialog.Listener consentDialogListener;

    public void setDGAdConsentDialogListener(DGAdConsentDialog.Listener consentDialogListener){
        this.consentDialogListener = consentDialogListener;
    }

    public void setCMPListener(CMPListener cmpListener){
        this.cmpListener = cmpListener;
    }

    public boolean isS3OpenCMP(){
        return isS3OpenCMP;
    }


    private void tryShowCMP(Activity activity) {
        if(consentInformation == null){
            return;
        }

        if(consentForm != null){
            showGoogleUMP(activity,consentForm);
        }else{

            // Outside the US, if no form was saved, nothing is shown.
            if (!"US".equalsIgnoreCase(DGPrivacyUtils.getCountryCode())) {
                return;
            }
            // 没有可用的CMP表单时，美国地区展示自家弹窗
            showConsent(activity);
        }

    }

   /*
   自投SDK使用，手动控制自己的弹窗
    */

    private void showConsent(Activity activity){
        // The manifest meta-data cmp_manual_control, default false, lets the host app suppress
        // this dialog and show it itself.
        if(DGPrivacyUtils.getMetaDataBoolean(DGPrivacyUtils.getContext(),CMP_MANUAL_CONTROL,false)){
            DgPrivacyLog.INSTANCE.e(TAG,"自家隐私手动控制");
            return;
        }
        if (DGPrivacyUtils.needConsent()) {
            PrivacyManager.getInstance().showConsent(activity,consentDialogListener);
        }
    }


    private void showGoogleUMP(Activity activity,ConsentForm consentForm) {
        if(consentForm == null){
            return;
        }

        if(cmpListener != null){
            // 是否第一次
            cmpListener.onCMPShow(getCMPIsFirstShow());
        }
        setCMPIsShow();
        // On close, the listener gets whether vendor consent now exists; a missing consent counts
        // as a rejection, and grantConsent runs in every case, including a form error.
        consentForm.show(activity, formError -> {

            if(cmpListener != null){

                // 是否已有IABTCF_VendorConsents授权
                cmpListener.onCMPDismiss(isVendorConsents(activity));
            }

            if(!isVendorConsents(activity)){
                addCMPRejectTimes();
            }

            PrivacyManager.getInstance().grantConsent();
            if (formError != null) {
                DgPrivacyLog.INSTANCE.e(TAG,"cmp formError : "+formError.getMessage());
            }
        });
    }

    /**
     * Builds the hashed device id the UMP debug settings expect: MD5 of ANDROID_ID as uppercase
     * hex, or an empty string if MD5 is unavailable.
     */
    private String getTestDeviceHashedId(Context context) {
        String  hashedId = "";

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing 0x100 forces three hex digits so substring keeps two with a leading zero;
                // byte 0x0A becomes "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
                hashedId = sb.toString();
                hashedId = hashedId.toUpperCase();
        } catch (
                NoSuchAlgorithmException e) {
        }
        return hashedId;
    }

    // IABTCF_VendorConsents 是否非空且不为"0"
    private boolean isVendorConsents(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String VendorConsents = sp.getString("IABTCF_VendorConsents", "");
        // An empty value or the literal "0" counts as no vendor consent.
        return !TextUtils.isEmpty(VendorConsents) && !VendorConsents.equals("0") ;

    }

}
