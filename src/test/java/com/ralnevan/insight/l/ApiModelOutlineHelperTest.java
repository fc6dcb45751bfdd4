/*
 * Calls each static helper of ApiModelOutlineHelper once and reads the result back from the
 * framework object it built or changed. Those objects are a trigger content URI, a bitmap decode
 * option, a window cutout mode and a view's gesture exclusion rects.
 */
package com.ralnevan.insight.l;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.net.Uri;
import android.view.WindowManager;
import org.robolectric.RuntimeEnvironment;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S12: the outlined helpers build and set what they name. */
@RunWith(RobolectricTestRunner.class)
public class ApiModelOutlineHelperTest {
    @Test
    public void buildsAndSets() {
        Uri uri = Uri.parse("content://media/external");
        // The second argument, 1, is passed through; only the URI is checked.
        assertEquals(uri, ApiModelOutlineHelper.newTriggerContentUri(uri, 1).getUri());
        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        ApiModelOutlineHelper.setInPreferredColorSpace(options, srgb);
        assertEquals(srgb, options.inPreferredColorSpace);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ApiModelOutlineHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, params.layoutInDisplayCutoutMode);
        // A DefaultTimeBar serves as the target view, since any Android view accepts gesture
        // exclusion rects; the list read back must equal the list that was set.
        DefaultTimeBar bar = new DefaultTimeBar(RuntimeEnvironment.getApplication());
        List<Rect> rects = List.of(new Rect(0, 0, 10, 10));
        ApiModelOutlineHelper.setSystemGestureExclusionRects(bar, rects);
        assertEquals(rects, bar.getSystemGestureExclusionRects());
    }
}
