/*
 * Walks PrivacyManager.needConsent through combinations of country code, CMP presence with its S3
 * switch, manual control and stored choice. The CMP is swapped in place with
 * PrivacyTestSupport.setCmp between assertions.
 */
package com.melteno.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melteno.privacy.tools.DGPrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P2: needConsent, grantConsent and revokeConsent as the game calls them through PrivacyManager. */
@RunWith(RobolectricTestRunner.class)
public class NeedConsentTest {
    /**
     * The singleton keeps its state between assertions; only its CMP is reset by
     * PrivacyTestSupport.
     */
    private final PrivacyManager pm = PrivacyManager.getInstance();

    @Test
    public void withoutManualControlTheCmpRegionListAndStoredChoiceDecide() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("DE");
        // With no CMP set, a German user with nothing stored needs no consent.
        assertFalse(pm.needConsent());
        PrivacyTestSupport.setCmp(PrivacyTestSupport.cmp(true));
        // A CMP with S3 on still asks nothing.
        assertFalse(pm.needConsent());
        PrivacyTestSupport.setCmp(PrivacyTestSupport.cmp(false));
        // Only a CMP with S3 off makes a German user need consent.
        assertTrue(pm.needConsent());
        DGPrivacyUtils.setCountryCode("CN");
        // For a code outside the region list the answer is false again.
        assertFalse(pm.needConsent());

        DGPrivacyUtils.setCountryCode("DE");
        pm.grantConsent();
        assertFalse(pm.needConsent());
        pm.revokeConsent();
        // Revoking stores REJECT, and the user stays under GDPR.
        assertEquals(DGPrivacyUtils.GDPRState.REJECT, DGPrivacyUtils.getGDPRConsent());
        assertTrue(DGPrivacyUtils.fallUnderGDPR());
        // A stored rejection counts as a choice, so consent is no longer needed.
        assertFalse(pm.needConsent());
    }

    @Test
    public void underManualControlOnlyUsUsersAreAskedUnlessTheCmpRunsWithoutS3() throws Exception {
        PrivacyTestSupport t = new PrivacyTestSupport("us");
        t.setManualControl(true);
        // Under manual control a US user is asked even with no CMP.
        assertTrue(pm.needConsent());
        PrivacyTestSupport.setCmp(PrivacyTestSupport.cmp(true));
        // S3 on does not change the answer for a US user.
        assertTrue(pm.needConsent());
        DGPrivacyUtils.setCountryCode("DE");
        // A German user under manual control is not asked, unless the CMP runs with S3 off.
        assertFalse(pm.needConsent());
        PrivacyTestSupport.setCmp(PrivacyTestSupport.cmp(false));
        assertTrue(pm.needConsent());

        DGPrivacyUtils.setCountryCode("US");
        PrivacyTestSupport.setCmp(null);
        pm.grantConsent();
        // A granted consent ends the need for a US user as well.
        assertFalse(pm.needConsent());
    }
}
