package com.ixnotia.android.colorio;

import static com.ixnotia.android.colorio.GameRig.got;
import static com.ixnotia.android.colorio.GameRig.start;
import static com.ixnotia.android.colorio.GameRig.until;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** P1 (a class of its own: the consent flow starts once a process). */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /** The consent dialog comes after the game settings load; OK reaches the game. */
    @Test
    public void consentReachesTheGame() {
        start();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(got("onConsentDismissWithResult(true)"));
    }
}
