package com.melteno.googlereview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** S8: the game opens the in-app review; the result reaches the callback the app registered. */
@RunWith(RobolectricTestRunner.class)
public class MeltenoReviewManagerTest {
    public static class GameActivity extends Activity {
    }

    @Test
    public void reviewFlowResultReachesTheCallback() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, GameActivity.class.getName()));
        List<Boolean> results = new ArrayList<>();
        MeltenoReviewManager.INSTANCE.init(results::add);

        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start().resume();
        // the game activity of this test (an earlier test's may still be held)
        AppContext.getInstance().setActivity(game.get());
        IMeltenoReviewManager.openGoogleReview();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), results);

        // without the game activity there is nothing to show the review over
        game.pause().stop().destroy();
        IMeltenoReviewManager.openGoogleReview();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), results);
    }
}
