/*
 * Runnable that blurs the host activity's cover bitmap with CommonUtils.blurBitmap and stores the
 * result in activity.blurredCover; any Throwable from fetching or blurring is swallowed.
 */
package com.tornerel.tax.video;

import android.graphics.Bitmap;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.util.CommonUtils;

public class BackgroundImageLoader implements Runnable {
    public final TaxVideoActivity activity;

    public BackgroundImageLoader(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = activity.getCoverBitmap();
            // A null cover skips blurring and leaves blurredCover untouched.
            if (bitmap != null) {
                activity.blurredCover = CommonUtils.blurBitmap(TorneRelAds.getContext(), bitmap);
            }
        } catch (Throwable ignored) {
        }
    }

}
