/*
 * Checks that the device id is a name-based UUID of the Android id plus the package name, or a
 * random UUID when no Android id exists. It also checks that the first id made is kept on later
 * calls.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDeviceIdComesFromTheAndroidIdAndPackageAndIsKept() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // nameUUIDFromBytes builds a version 3 UUID from the MD5 hash of those bytes.
        String expected = UUID.nameUUIDFromBytes(("a1b2c3" + app.getPackageName()).getBytes()).toString();
        assertEquals(expected, DeviceIdHelper.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // The result is unchanged after ANDROID_ID changes, so the first id was stored.
        assertEquals(expected, DeviceIdHelper.getDeviceId(app));
    }

    @Test
    public void withoutAnyIdARandomIdIsMadeOnceAndKept() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String id = DeviceIdHelper.getDeviceId(app);
        // Round-tripping through UUID.fromString confirms the canonical UUID form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, DeviceIdHelper.getDeviceId(app));
        // generateId returns a value different from the kept id.
        assertNotEquals(id, DeviceIdHelper.generateId(app));
    }
}
