/*
 * Sends UnityGame progress calls inside a GlobalApplication app with its game activity started. It
 * then checks the victory count and a single Adjust partner event for the completed level. It also
 * checks that an account id set twice reaches the game once through the Cocos2dx bridge, which the
 * test polls because the message arrives on another thread.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixnotia.android.colorio.GlobalApplication;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/** S9: game progress from the game to the app's listeners: Adjust partner event, the account back to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplication.class)
public class UnityGameTest {
    @Test
    public void progressReachesListenersAndGame() throws Exception {
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        // Cleared after the activity starts, so events tracked during startup are left out of the
        // count.
        Adjust.trackedEvents.clear();

        UnityGame.onPlayLevel(1, 3, "");
        UnityGame.onLevelEnd(1, true, 3, "");
        UnityGame.onExitLevel(1, 2, "");
        UnityGame.onUserLevel(4);
        UnityGame.onGameEvent("tutorial_done");
        // Runs whatever the progress calls posted to the main looper before the results are read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, UnityGame.getVictoryCount());
        // Only one event with this token is tracked, and it carries the level passed to
        // onLevelEnd, 3, as a partner parameter.
        List<AdjustEvent> partner = Adjust.trackedEvents.stream().filter(e -> e.eventToken.equals("26vl2o")).collect(Collectors.toList());
        assertEquals(1, partner.size());
        assertEquals("3", partner.get(0).partnerParameters.get("level_complete"));

        // Setting the same id twice sends one change message to the game, not two.
        UnityGame.setAccountId("acc-1");
        UnityGame.setAccountId("acc-1");
        assertEquals("acc-1", UnityGame.getAccountId());
        String expected = "UnityMessenger.onDataDidChange(\"{\\\"key\\\":\\\"account_id\\\",\\\"data\\\":\\\"acc-1\\\"}\")";
        // Polls up to about two seconds for the message, then waits a little longer so that a
        // duplicate would have time to appear.
        for (int i = 0; i < 100 && !Cocos2dxJavascriptJavaBridge.received.contains(expected); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(1, Cocos2dxJavascriptJavaBridge.received.stream().filter(expected::equals).count());
        // A bare instance of the game activity, never started, is still recognised as the game
        // activity.
        assertTrue(UnityGame.isGameActivity(new UnityPlayerNativeActivity()));
    }
}
