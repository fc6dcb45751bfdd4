/*
 * Exercises the consent flow through PrivacyManager and DgCMP for several countries, with and
 * without the S3 switch and with and without manual control. PrivacyTestSupport supplies a fresh
 * activity and cleared storage for each test. Results are read from the latest dialog Robolectric
 * recorded, the stored GDPR state, the listeners, and the reject counter in default preferences.
 */
package com.melteno.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melteno.privacy.tools.DGPrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** P1 and P2: the CMP flow, its decision table, and the in-house consent dialog the game opens. */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    /**
     * Some tests set these properties before running the CMP; clearing them after every test keeps
     * a setting from carrying into the next one.
     */
    @After
    public void clearSettings() {
        System.clearProperty("ump.form_required");
        System.clearProperty("ump.vendor_consents");
    }

    @Test
    public void initCmpShowsConsentDialogAndOkTellsTheGame() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("DE");
        // GameActivity may set its listener before the CMP starts.
        PrivacyManager.getInstance().setCMPConsentDialogListener(t.listener);
        // With S3 off and a German user, the in-house consent dialog is shown.
        PrivacyManager.getInstance().initCMP(t.activity, false, 0);
        // The dialog appears only once queued main-looper work has run.
        PrivacyTestSupport.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(t.activity.getString(R.string.consent_title), ((TextView) dialog.findViewById(R.id.content_title)).getText().toString());
        // Pressing OK dismisses the dialog, stores AGREE and tells the game's listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PrivacyTestSupport.idle();

        assertFalse(dialog.isShowing());
        assertEquals(DGPrivacyUtils.GDPRState.AGREE, DGPrivacyUtils.getGDPRConsent());
        assertEquals(List.of("consent true"), t.heard);
        // With AGREE stored, no further consent is needed.
        assertFalse(PrivacyManager.getInstance().needConsent());
    }

    @Test
    public void consentLinksOpenPrivacyPolicyAndTerms() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("US");
        // The dialog is opened directly, without the CMP.
        PrivacyManager.getInstance().showConsent(t.activity, t.listener);
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView text = consent.findViewById(R.id.content_text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The consent text carries exactly two clickable links.
        assertEquals(2, links.length);

        List<String> titles = new ArrayList<>();
        for (ClickableSpan link : links) {
            String linkText = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            // Each link opens a page dialog, which is read as the latest dialog and closed before
            // the next link.
            link.onClick(text);
            Dialog page = ShadowDialog.getLatestDialog();
            titles.add(linkText + " -> " + ((TextView) page.findViewById(R.id.pp_title_textview)).getText());
            page.findViewById(R.id.pp_close_button).performClick();
        }
        // Terms come first in the text, and each page's title matches its link text.
        assertEquals(List.of("Terms of Service -> Terms of Service", "Privacy Policy -> Privacy Policy"), titles);
        assertTrue(consent.isShowing());
        // Opening the pages tells the listener nothing, not even onClickUrl.
        assertTrue(t.heard.isEmpty());
    }

    @Test
    public void withoutS3TheDialogFollowsRegionAndManualControl() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("CN");
        // With S3 off, a user in CN gets no dialog.
        new DgCMP().initCMP(t.activity, false, 0);
        PrivacyTestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());

        t = new PrivacyTestSupport("FR");
        // Turning manual control on keeps the dialog away even for an EU country.
        t.setManualControl(true);
        new DgCMP().initCMP(t.activity, false, 0);
        PrivacyTestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withS3AndNoFormOnlyUsUsersGetTheDialog() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("DE");
        // With S3 on and no form required, a German user gets no in-house dialog.
        new DgCMP().initCMP(t.activity, true, 0);
        PrivacyTestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());

        // A lowercase code still counts as US.
        t = new PrivacyTestSupport("us");
        new DgCMP().initCMP(t.activity, true, 0);
        PrivacyTestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withS3TheRequiredUmpFormIsShownAndRejectionsCounted() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("DE");
        // The UMP form is made required for this test.
        System.setProperty("ump.form_required", "true");
        List<String> cmp = new ArrayList<>();
        DgCMP.CMPListener cmpListener = new DgCMP.CMPListener() {
            @Override public void onCMPShow(boolean isFirst) { cmp.add("show " + isFirst); }
            @Override public void onCMPDismiss(boolean isAgree) { cmp.add("dismiss " + isAgree); }
        };
        DgCMP first = new DgCMP();
        first.setCMPListener(cmpListener);
        first.initCMP(t.activity, true, 1);
        PrivacyTestSupport.idle();
        // The form shows as the first time and is dismissed without agreement.
        assertEquals(List.of("show true", "dismiss false"), cmp);
        // The rejection is counted in default preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(t.activity).getInt("cmp_reject_times", 0));
        assertEquals(DGPrivacyUtils.GDPRState.AGREE, DGPrivacyUtils.getGDPRConsent());
        // No in-house dialog follows the UMP form.
        assertNull(ShadowDialog.getLatestDialog());

        // One rejection is within the allowed count: the stored consent is reset and the form asked again.
        System.setProperty("ump.vendor_consents", "0110");
        DgCMP second = new DgCMP();
        second.setCMPListener(cmpListener);
        second.initCMP(t.activity, true, 1);
        PrivacyTestSupport.idle();
        // The second showing is not the first, and this time it ends in agreement.
        assertEquals(List.of("show true", "dismiss false", "show false", "dismiss true"), cmp);
        // Agreeing leaves the reject count at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(t.activity).getInt("cmp_reject_times", 0));

        // With vendor consents stored, nothing is reset and no form is required any more.
        DgCMP third = new DgCMP();
        third.setCMPListener(cmpListener);
        third.initCMP(t.activity, true, 1);
        PrivacyTestSupport.idle();
        // A third run adds no events: the list still holds the four earlier ones.
        assertEquals(4, cmp.size());
    }
}
