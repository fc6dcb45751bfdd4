/*
 * Checks AppContext as one process-wide object: each test resets its activity count and activity
 * reference by reflection. It then calls onCreate with a config that names GameActivity as the
 * game and routes every exception-handler call into seen. The lifecycle test builds activities and
 * reads the callback order; the thread test steps the main-looper clock to separate inline, posted
 * and delayed work and waits on a latch for the background helpers. The crash test checks what
 * reaches the handler with strict mode off and on.
 */
package com.melteno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.melteno.common.handler.ExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** S13: AppContext's lifecycle bus, thread helpers and crash-report bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain app: GlobalApplication would start the SDKs first
public class AppContextTest {
    /**
     * Its class name goes into AppConfig, which lets AppContext tell it apart from the plain
     * Activity in the lifecycle test.
     */
    public static class GameActivity extends Activity {
    }

    /**
     * Shared by the lifecycle callbacks and the exception handler, so one list shows the order of
     * both.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Kept so the crash test can switch strict mode on the same config AppContext was created
     * with.
     */
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        // AppContext is a process singleton: start each test as a fresh process would.
        for (String name : new String[]{"nActivity", "activityRef"}) {
            java.lang.reflect.Field field = AppContext.class.getDeclaredField(name);
            field.setAccessible(true);
            // nActivity goes back to 0 and activityRef to null.
            field.set(AppContext.getInstance(), name.equals("nActivity") ? (Object) 0 : null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Each handler method adds a prefixed entry: "log:", "exception:", "key=value" or "keys:".
        config = new AppConfig(app, false, false, GameActivity.class.getName(), new ExceptionHandler() {
            @Override public void log(String message) { seen.add("log:" + message); }
            @Override public void onException(Throwable e) { seen.add("exception:" + e.getMessage()); }
            @Override public void setExceptionCustomKey(String key, String value) { seen.add(key + "=" + value); }
            @Override public void setExceptionCustomKeys(Map<String, String> keysAndValues) { seen.add("keys:" + keysAndValues); }
        });
        AppContext.getInstance().onCreate(config);
    }

    @Test
    public void tracksTheGameActivityAndTheAppInForeground() {
        AppContext.GameLifecycleCallbacks callbacks = new AppContext.GameLifecycleCallbacks() {
            @Override public void onGameDidCreate(Activity activity) { seen.add("gameCreate"); }
            @Override public void onGameDidPause(Activity activity) { seen.add("gamePause"); }
            @Override public void onGameDidResume(Activity activity) { seen.add("gameResume"); }
            @Override public void onAppDidPause(Context context) { seen.add("appPause"); }
            @Override public void onAppDidResume(Context context) { seen.add("appResume"); }
        };
        AppContext.getInstance().registerAppLifecycleCallbacks(callbacks);
        try {
            // The plain activity resumes first and yields appResume; the game activity resuming
            // later adds no second one.
            ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create().start().resume();
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start().resume();
            // getActivity returns the game activity, not the plain one started first.
            assertSame(game.get(), AppContext.getInstance().getActivity());
            assertFalse(AppContext.getInstance().isGameDidPause());
            // Stopping the plain activity while the game is still resumed reports nothing;
            // appPause comes only after the game has paused and stopped too.
            other.pause().stop();
            game.pause().stop();
            assertTrue(AppContext.getInstance().isAppDidPause());
            assertEquals(List.of("appResume", "gameCreate", "gameResume", "gamePause", "appPause"), seen);
        } finally {
            // Unregistered even on failure, since the singleton would otherwise keep these
            // callbacks for later tests.
            AppContext.getInstance().unregisterAppLifecycleCallbacks(callbacks);
        }
    }

    @Test
    public void runsTasksOnTheMainThreadAndInTheBackground() throws Exception {
        // run executes at once here because the test itself runs on the main thread.
        AppContext.run(() -> seen.add("inline"));
        AppContext.post(() -> seen.add("posted"));
        AppContext.postDelayed(() -> seen.add("delayed"), 1000);
        assertEquals(List.of("inline"), seen);
        // Runs the tasks due now; the delayed one waits until the clock moves a second.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("inline", "posted"), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("inline", "posted", "delayed"), seen);

        AtomicReference<Thread> asyncThread = new AtomicReference<>();
        // Counts down once from the async task and once from the submitted task.
        CountDownLatch done = new CountDownLatch(2);
        AppContext.async(() -> { asyncThread.set(Thread.currentThread()); done.countDown(); });
        AppContext.submit(done::countDown, 10);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The async task ran on a thread other than the main looper's.
        assertNotEquals(Looper.getMainLooper().getThread(), asyncThread.get());
    }

    @Test
    public void reportsCrashesToTheExceptionHandler() {
        // The thrown exception reaches the handler as "exception:boom" instead of escaping idle().
        AppContext.post(() -> { throw new IllegalArgumentException("boom"); });
        shadowOf(Looper.getMainLooper()).idle();
        AppContext.setExceptionCustomKey("level", "3");
        // Formats like String.format: "%s-%d" with "a" and 1 gives "a-1".
        AppContext.crashlyticsLog("%s-%d", "a", 1);
        assertEquals(List.of("exception:boom", "level=3", "log:a-1"), seen);

        config.setStrictMode(true);
        try {
            AppContext.recordException("strict");
            fail("strict mode throws");
        } catch (IllegalStateException expected) {
            // In strict mode recordException throws IllegalStateException and adds nothing to
            // seen.
            assertEquals(List.of("exception:boom", "level=3", "log:a-1"), seen);
        } finally {
            // Restored so later tests see strict mode off.
            config.setStrictMode(false);
        }
    }
}
