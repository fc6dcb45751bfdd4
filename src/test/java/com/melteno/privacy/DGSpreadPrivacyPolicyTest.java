/*
 * Opens each policy page through DGSpreadPrivacyPolicy's static calls over the activity registered
 * with AppContext. It checks the title, the URL the WebView loaded, and that the close button
 * dismisses the dialog.
 */
package com.melteno.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** P3: the game opens the terms and privacy-policy pages; each shows its title and meta-data URL and closes. */
@RunWith(RobolectricTestRunner.class)
public class DGSpreadPrivacyPolicyTest {

    /**
     * Returns the page title and last loaded URL joined by one space, after closing the dialog and
     * checking that it is hidden.
     */
    private static String show(boolean terms) {
        if (terms) DGSpreadPrivacyPolicy.showTerms(); else DGSpreadPrivacyPolicy.showPP();
        Dialog d = ShadowDialog.getLatestDialog();
        String seen = ((TextView) d.findViewById(R.id.pp_title_textview)).getText() + " "
                + shadowOf((WebView) d.findViewById(R.id.ppWebView)).getLastLoadedUrl();
        d.findViewById(R.id.pp_close_button).performClick();
        assertFalse(d.isShowing());
        return seen;
    }

    @Test
    public void showsTermsThenPrivacyPolicy() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("DE");
        // The static calls take no activity, so one is registered on AppContext first.
        AppContext.getInstance().setActivity(t.activity);
        assertEquals("Terms of Service file:///android_asset/terms_of_service.html", show(true));
        assertEquals("Privacy Policy file:///android_asset/privacy_policy.html", show(false));
    }
}
