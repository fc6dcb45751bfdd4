/*
 * Estimates the display frame rate from the gap between two consecutive Choreographer vsync
 * timestamps, sampled again every 500 ms, and reports each estimate to a GameHandler. getFPS reads
 * the shared volatile fps, which the frame callbacks write under frameLock.
 */
package com.melteno.common.util;

import android.os.Handler;
import android.view.Choreographer;

import com.melteno.common.handler.GameHandler;

public class GameUtil {
    static long firstVsync;
    static long secondVsync;
    final static Object frameLock = new Object();
    static volatile int fps;
    private static final long NANOSECONDS_IN_SECOND = 1_000_000_000L;

    /**
     * A zero fps, whether before any sample or after a gap longer than one second, is replaced by
     * 60 and stored.
     */
    public static int getFPS() {
        //不获取返回默认值
        if (fps == 0) {
            fps = 60;
        }
        return fps;
    }

    public static void listenFPS(final GameHandler handler) {
        // Integer division of one second by the gap gives the rate: 16,666,667 ns gives 59, while
        // 8,333,333 ns gives 120, which is over 70 and is reported as 60.
        final Choreographer.FrameCallback secondFrameCallBack = vSyncTimeNanos -> {
            synchronized (frameLock) {
                secondVsync = vSyncTimeNanos;
                // A timestamp that did not advance would make the divisor zero or negative, so 60
                // is used instead.
                if (secondVsync <= firstVsync) {
                    fps = 60;
                } else {
                    long diffTime = secondVsync - firstVsync;
                    try {
                        long currentFps = NANOSECONDS_IN_SECOND / diffTime;
                        //过大的时候当作60fps处理
                        if (currentFps > 70) {
                            fps = 60;
                        } else {
                            fps = (int) (currentFps);
                        }

                    } catch (Exception e) {
                        fps = 60;
                    }
                }
            }
            handler.onFpsUpdate(fps);
        };
        final Choreographer.FrameCallback firstCallBack = vSyncTimeNanos -> {
            synchronized (frameLock) {
                firstVsync = vSyncTimeNanos;
                Choreographer.getInstance().postFrameCallback(secondFrameCallBack);
            }
        };
        // new Handler() binds to the calling thread's Looper, so listenFPS needs a thread that has
        // one. The runnable reposts itself first, so sampling repeats every 500 ms for as long as
        // that Looper runs.
        final Handler freshHandler = new Handler();
        freshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                freshHandler.postDelayed(this, 500);
                Choreographer.getInstance().postFrameCallback(firstCallBack);
            }
        }, 500);
    }
}
