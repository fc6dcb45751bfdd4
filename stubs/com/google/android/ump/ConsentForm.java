// Stand-in for Google's User Messaging Platform (not served on Maven Central): the consent form.
// Showing it records the answer the setting "ump.vendor_consents" gives (the IAB TCF vendor
// consents string, none if unset), marks consent obtained and reports the dismissal.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        String vendorConsents = System.getProperty("ump.vendor_consents");
        if (vendorConsents != null) {
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putString(ConsentInformation.VENDOR_CONSENTS, vendorConsents).apply();
        }
        information.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
