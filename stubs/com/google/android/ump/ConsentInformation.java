// Stand-in for Google's User Messaging Platform (not served on Maven Central): consent status of the app.
// An update always succeeds; a form is required only when the setting "ump.form_required" is true or
// the debug geography is the EEA, and until a form has been shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {

    static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    Context context;
    int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(VENDOR_CONSENTS).apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        boolean formRequired = Boolean.getBoolean("ump.form_required") || (params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DEBUG_GEOGRAPHY_EEA);
        if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = formRequired ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return consentStatus == ConsentStatus.REQUIRED;
    }

    public int getConsentStatus() {
        return consentStatus;
    }
}
