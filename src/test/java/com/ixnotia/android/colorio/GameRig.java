package com.ixnotia.android.colorio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launches the app's Activity and waits for what reaches the game (its thread runs on its own). */
final class GameRig {
    static final String TOKEN = "{\"id\":3}";

    private GameRig() {}

    static ActivityController<UnityPlayerNativeActivity> start() {
        Cocos2dxJavascriptJavaBridge.received.clear();
        ActivityController<UnityPlayerNativeActivity> c = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        run(1000);
        return c;
    }

    /** Runs the main looper and its clock for ms, giving the other threads time too. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return true;
            run(100);
        }
        return false;
    }

    /** True once the game has received a message starting with this (without "UnityMessenger."). */
    static boolean got(String message) {
        return until(() -> Cocos2dxJavascriptJavaBridge.received.stream().anyMatch(m -> m.startsWith("UnityMessenger." + message)));
    }
}
