package com.tornerel.tax.proxy.cache;

import android.content.Context;

import java.io.File;

/** The folder of the video proxy cache. */
public class CacheDirectory {
    public static File resolve(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
