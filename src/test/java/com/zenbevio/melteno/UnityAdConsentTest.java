/*
 * Checks that UnityAd's consent calls change the GDPR state held by DGPrivacyUtils, and that
 * showConsent opens a dialog whose positive button records agreement. Before any consent call, the
 * app context is told the activity class and DGPrivacyUtils is given the built activity.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.privacy.tools.DGPrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** P2: consent asked, granted, revoked and shown by the game through UnityAd. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityAdConsentTest {
    @Test
    public void consentFromTheGame() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, Activity.class.getName()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGPrivacyUtils.setContext(activity);
        assertEquals(activity, AppContext.getInstance().getActivity());

        // No consent is needed in this setup, yet grant and revoke still set AGREE and REJECT.
        assertFalse(UnityAd.needConsent());
        UnityAd.grantConsent();
        assertEquals(DGPrivacyUtils.GDPRState.AGREE, DGPrivacyUtils.getGDPRConsent());
        UnityAd.revokeConsent();
        assertEquals(DGPrivacyUtils.GDPRState.REJECT, DGPrivacyUtils.getGDPRConsent());

        UnityAd.showConsent();
        // The latest dialog Robolectric recorded is cast to AlertDialog, so the cast fails if
        // showConsent produced some other kind of dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal and the consent update caused by the click run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(DGPrivacyUtils.GDPRState.AGREE, DGPrivacyUtils.getGDPRConsent());
    }
}
