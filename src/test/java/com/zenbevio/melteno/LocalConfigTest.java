/*
 * Checks LocalConfig lookups against the app's meta-data and local config file once the app
 * context exists, including the defaults returned for missing keys, and checks that DDJni reports
 * its test switch as off.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.dralerix.melteno.template.DDJni;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** S4: local config from meta-data and assets/localconfig.json; test switches off in the shipped file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalConfigTest {
    @Test
    public void readsMetaDataAndLocalConfigFile() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, (String) null));
        assertEquals("bpdaily", LocalConfig.getString("MeltenoTrack_App_ID"));
        // A missing string key returns an empty string rather than null, and a missing int key
        // returns 0.
        assertEquals("", LocalConfig.getString("no.such.key"));
        assertEquals("support@bpdaily.example", LocalConfig.getFeedbackEmail());
        assertEquals(0, LocalConfig.getIntValue("missing"));
        // The switch is off both for an empty argument and for a non-organic one.
        assertFalse(DDJni.isTestOn(""));
        assertFalse(DDJni.isTestOn("Non-Organic"));
    }
}
