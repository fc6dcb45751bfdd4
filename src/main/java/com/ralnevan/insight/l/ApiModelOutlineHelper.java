/*
 * Each static method either builds one platform object from its arguments or sets one field or
 * calls one setter, passing values through with no checks of its own; two methods have empty
 * bodies.
 */
package com.ralnevan.insight.l;

import android.app.job.JobInfo;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ApplicationMediaCapabilities;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.TracingConfig;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;
import java.util.List;

// Wrappers around platform APIs that are newer than the minimum SDK level.
public final class ApiModelOutlineHelper {
    /**
     * flags takes JobInfo.TriggerContentUri flag bits, such as FLAG_NOTIFY_FOR_DESCENDANTS, or 0.
     */
    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return (new JobInfo.TriggerContentUri(uri, flags));
    }

    public static ApplicationMediaCapabilities.Builder newApplicationMediaCapabilitiesBuilder() {
        return (new ApplicationMediaCapabilities.Builder());
    }

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return (new TracingConfig.Builder());
    }

    /**
     * The loader defines classes from the dex bytes in buffer, asking the parent loader first as
     * standard delegation requires.
     */
    public static InMemoryDexClassLoader newInMemoryDexClassLoader(ByteBuffer buffer, ClassLoader loader) {
        return (new InMemoryDexClassLoader(buffer, loader));
    }

    public static void noOpA() {
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * mode is one of the LAYOUT_IN_DISPLAY_CUTOUT_MODE_* constants.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }

    /**
     * rects is a raw List; the View method expects Rect elements.
     */
    public static void setSystemGestureExclusionRects(DefaultTimeBar bar, List rects) {
        bar.setSystemGestureExclusionRects(rects);
    }

    public static void noOpB() {
    }
}
