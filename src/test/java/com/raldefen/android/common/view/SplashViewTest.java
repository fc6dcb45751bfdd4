/*
 * Builds a splash view from a synthetic attribute set with a red back colour and a y point of
 * 0.25. It lays the view out at exactly 100 by 200 px, draws it into a bitmap and reads the pixel
 * at the centre.
 */
package com.raldefen.android.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import com.melteno.kidsgamecommon.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** S11: the splash view takes its colour and height ratio from the layout attributes and draws them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashViewTest {
    @Test
    public void drawsTheBackColorFromItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backColor, "#ff0000").addAttribute(R.attr.yPoint, "0.25").build();
        SplashView view = new SplashView(activity, attrs);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        Bitmap out = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes the canvas write real pixels, so getPixel reads what the view
        // drew rather than an empty bitmap.
        view.draw(new Canvas(out));
        // (50, 100) is the middle of the 100 x 200 area.
        assertEquals(Color.RED, out.getPixel(50, 100));
    }
}
