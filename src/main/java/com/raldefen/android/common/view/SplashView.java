/*
 * Draws a splash screen. It fills the whole view with a solid background colour and puts one
 * bitmap on top. In fullscreen mode the bitmap is scaled to cover the view from its top-left
 * corner. Otherwise it is scaled to a target size, centred horizontally and placed at a chosen
 * fraction of the height. The scaled copy is rebuilt only in onMeasure, so the bitmap, size and
 * mode must be set before the view is measured, or before a new layout pass. onDraw then uses the
 * cached scaled bitmap and the measured width and height.
 */
package com.raldefen.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.melteno.kidsgamecommon.R;

public class SplashView extends View {
    /**
     * These defaults apply when neither XML attributes nor setters give a value; a yPoint of 0.5
     * puts the bitmap's centre at half the view height.
     */
    public int DEFAULT_BACK_COLOR = Color.parseColor("#000000");
    public float DEFAULT_Y_POINT = 0.5f;

    /**
     * Reference design size: values passed to setSize are taken as if the screen were 1080x1920,
     * and fetchRealSize converts them to pixels.
     */
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;

    private Bitmap srcBitmap;
    private Bitmap scaledBitmap;
    private Paint paint;
    private int widthSize;
    private int heightSize;
    /**
     * Target pixel length for the bitmap's shorter side in non-fullscreen mode; 0 means the bitmap
     * is drawn at its decoded size.
     */
    private int size;
    private boolean isFullscreen;
    /**
     * 1080/1920, the reference aspect ratio that fetchRealSize compares against the real screen.
     */
    private float defaultScale = 0.5625f;

    private float yPoint;
    private int mBackColor;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        yPoint = DEFAULT_Y_POINT;
        mBackColor = DEFAULT_BACK_COLOR;
        // Attributes override the defaults only when the view is inflated from XML; the
        // one-argument constructor passes null attrs and keeps the defaults.
        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SplashWidget);
            mBackColor = array.getColor(R.styleable.SplashWidget_backColor, DEFAULT_BACK_COLOR);
            yPoint = array.getFloat(R.styleable.SplashWidget_yPoint, DEFAULT_Y_POINT);
            array.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used as they are in both modes, so the view takes whatever space its
        // parent offers; the bitmap is then rebuilt for these dimensions.
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // Every measure pass allocates a new bitmap from srcBitmap; with no source this stays null
        // and onDraw paints only the background.
        scaledBitmap = scaleBitmap(this.srcBitmap);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is painted first and on every draw, even when there is no bitmap.
        canvas.drawColor(mBackColor);
        if (scaledBitmap == null) {
            return;
        }
        int w = scaledBitmap.getWidth();
        int h = scaledBitmap.getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        if (isFullscreen) {
            canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        } else {
            // yPoint WARNING：It is not the actual center point, it is simply a height ratio
            int x = widthSize / 2 - w / 2;
            int y = (int) (heightSize * yPoint - h / 2);
            canvas.drawBitmap(scaledBitmap, x, y, paint);
        }
    }

    private Bitmap scaleBitmap(Bitmap source) {
        if (source == null) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        if (w == 0 || h == 0) return null;

        float wScale, hScale;
        float scale;
        // Taking the larger ratio makes the bitmap cover the whole view. Example: a 1080x2400 view
        // and a 1080x1920 source give scales 1.0 and 1.25, so the result is 1350x2400; onDraw
        // anchors it at 0,0, so the extra 270 px fall past the right edge.
        if (this.isFullscreen) {
            wScale = widthSize * 1f / source.getWidth();
            hScale = heightSize * 1f / source.getHeight();
            scale = Math.max(wScale, hScale);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        }
        // The larger ratio makes the shorter side equal size. Example: size 540 with a 300x200
        // source gives scales 1.8 and 2.7, so the result is 810x540.
        if (size != 0) {
            wScale = this.size * 1f / source.getWidth();
            hScale = this.size * 1f / source.getHeight();
            scale = Math.max(wScale, hScale);
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, false);
        } else {
            // With no target size this returns an unscaled copy of the source.
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), null, false);
        }
    }

    private Pair<Integer, Integer> getScreenSize() {
        // This is the full display size from resources, not the view's measured size.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
    }

    /**
     * @param size 按照图片宽高为1080*1920计算真实size
     */
    private int fetchRealSize(int size) {
        // Screens wider than 9:16 scale by height and all others by width. Example: 1440x2560 is
        // exactly 0.5625, not greater, so it takes the width branch: 1440/1080*300 = 400. A
        // 2400x1080 landscape screen takes the height branch: 1080/1920*300 = 168.75, truncated to
        // 168.
        if (size == 0) return 0;
        Pair<Integer, Integer> screenPair = getScreenSize();
        final int screenWidth = screenPair.first;
        final int screenHeight = screenPair.second;
        if (screenWidth * 1f / screenHeight > defaultScale) {
            return (int) (screenHeight * 1f / DEFAULT_HEIGHT * size);
        } else {
            return (int) (screenWidth * 1f / DEFAULT_WIDTH * size);
        }
    }

    public void setIsFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    public void setYPoint(float yPoint) {
        this.yPoint = yPoint;
    }

    public void setBackGroundColor(int color) {
        this.mBackColor = color;
    }

    public void setBackgroundBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // inScaled is false so the resource is not density-scaled and scaleBitmap does all the
        // scaling; the drawn bitmap only changes at the next onMeasure.
        this.srcBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
    }

    public void setSize(int size) {
        // The screen size at the time of this call decides the pixel size, which takes effect at
        // the next measure.
        this.size = fetchRealSize(size);
    }

    public void destroyView() {
        // Detaches the view from its parent; a second call does nothing, because getParent is then
        // null.
        final ViewGroup vp = (ViewGroup) getParent();
        if (vp != null) {
            vp.removeView(this);
        }
    }
}
