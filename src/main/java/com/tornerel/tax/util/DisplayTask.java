/*
 * Delivers a loaded bitmap on the main thread. It sets the image only if the view still asks for
 * the same URL, then notifies the callback whenever there is one, even with a null bitmap.
 */
package com.tornerel.tax.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Class used for showing the image or trigger callbacks when image loaded
 */
public class DisplayTask implements Runnable {
    public final Bitmap bitmap;
    public final ImageView view;
    public final String url;
    public final ImageLoader.Callback callback;
    public DisplayTask(Bitmap bitmap, ImageView view, String url, ImageLoader.Callback callback) {
        super();
        this.bitmap = bitmap;
        this.view = view;
        this.url = url;
        this.callback = callback;
    }
    @Override
    public void run() {
        // The view's tag holds the URL it last requested; a mismatch means the view was reused for
        // another image, so this late result is not shown.
        if (bitmap != null && view != null && TextUtils.equals((String) view.getTag(), url)) {
            view.setImageBitmap(bitmap);
        }
        if (callback != null) {
            callback.onLoaded(bitmap);
        }
    }
}
