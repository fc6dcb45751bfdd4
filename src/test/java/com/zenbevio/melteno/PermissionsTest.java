/*
 * Drives Permissions through a Robolectric UnityPlayerNativeActivity: checking permissions,
 * requesting several from one comma-separated string, passing the system's answer to the game as
 * JSON through the Cocos2dx bridge, and opening the app's settings screen. AppConfig is given the
 * activity's class name before the activity is built. Because the answer reaches the bridge on
 * another thread, the test polls the bridge's received list.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

/** S5: permissions asked by the game; the system's answer reaches the game as JSON on its thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsTest {
    @Test
    public void requestAnswerAndSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, UnityPlayerNativeActivity.class.getName()));
        UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

        // Only RECORD_AUDIO is granted, so CAMERA reads as missing.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        assertTrue(Permissions.hasPermission("android.permission.RECORD_AUDIO"));
        assertFalse(Permissions.hasPermission("android.permission.CAMERA"));

        // The string is split on commas into an array that keeps the original order, as the
        // request's permissions show.
        Permissions.requestPermissions("android.permission.CAMERA,android.permission.RECORD_AUDIO");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Permissions.REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, request.requestedPermissions);

        // In the JSON sent to the game, a denied permission maps to -1 and a granted one to 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Request code 1 is not Permissions.REQUEST_CODE, so this answer must not reach the game.
        // The final assertion checks that only one result message arrived.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0});
        String expected = "UnityMessenger.onRequestPermissionsResult(\"{\\\"android.permission.CAMERA\\\":-1,\\\"android.permission.RECORD_AUDIO\\\":0}\")";
        // Polls up to 100 times at 20 ms, about two seconds, until the message appears.
        for (int i = 0; i < 100 && !Cocos2dxJavascriptJavaBridge.received.contains(expected); i++) {
            Thread.sleep(20);
        }
        // The extra wait gives a second, unwanted message time to arrive before the messages are
        // counted.
        Thread.sleep(100);
        assertEquals(List.of(expected), Cocos2dxJavascriptJavaBridge.received.stream()
                .filter(m -> m.startsWith("UnityMessenger.onRequestPermissionsResult")).collect(Collectors.toList()));

        Permissions.goSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" followed by the app's package name.
        assertEquals("package:com.welvotra.android.bpdaily", settings.getDataString());
    }
}
