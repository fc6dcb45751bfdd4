/*
 * Sets up each privacy test: a fresh activity becomes the DGPrivacyUtils context and the country
 * code is set. Both preference stores, the UMP consent information and the UMP system properties
 * are cleared. Manual control is turned off and PrivacyManager's CMP is removed. The static
 * helpers reach private fields by reflection to put PrivacyManager and DgCMP into the states a
 * test needs, and idle runs pending main-looper work.
 */
package com.melteno.privacy;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.UserMessagingPlatform;
import com.melteno.privacy.tools.DGPrivacyUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A fresh activity as the privacy context, nothing stored, and a listener that records what it hears. */
class PrivacyTestSupport {
    /**
     * Each listener call is appended as text, such as consent true after OK.
     */
    final List<String> heard = new ArrayList<>();
    final DGAdConsentDialog.Listener listener = new DGAdConsentDialog.Listener() {
        @Override public void onClickUrl(DGAdConsentDialog.UrlType type) { heard.add("url " + type); }
        @Override public void onDismissWithConsent(boolean result) { heard.add("consent " + result); }
    };
    /**
     * setup brings the activity to the resumed, visible state.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    PrivacyTestSupport(String country) throws Exception {
        // Set before getSharedPreferences is called on DGPrivacyUtils below.
        DGPrivacyUtils.setContext(activity);
        DGPrivacyUtils.setCountryCode(country);
        // commit writes synchronously, so the cleared state is in place before the test reads it.
        DGPrivacyUtils.getSharedPreferences().edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        // Resets the consent information UMP keeps for this activity.
        UserMessagingPlatform.getConsentInformation(activity).reset();
        System.clearProperty("ump.form_required");
        System.clearProperty("ump.vendor_consents");
        setManualControl(false);
        setCmp(null);
    }

    /** PrivacyManager is a process-wide singleton whose CMP is set once: each test starts without one. */
    static void setCmp(DgCMP cmp) throws Exception {
        // Reflection writes the private field directly, so a test can install or remove a CMP
        // without running initCMP.
        Field f = PrivacyManager.class.getDeclaredField("dgCMP");
        f.setAccessible(true);
        f.set(PrivacyManager.getInstance(), cmp);
    }

    /** A CMP as initCMP leaves it, with the S3 switch given. */
    static DgCMP cmp(boolean s3OpenCmp) throws Exception {
        DgCMP cmp = new DgCMP();
        // The S3 switch is written straight into the private field.
        Field f = DgCMP.class.getDeclaredField("isS3OpenCMP");
        f.setAccessible(true);
        f.set(cmp, s3OpenCmp);
        return cmp;
    }

    void setManualControl(boolean on) throws Exception {
        // The flag lives in the application meta-data of the activity's own package, written
        // through Robolectric's package manager.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putBoolean(DgCMP.CMP_MANUAL_CONTROL, on);
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
