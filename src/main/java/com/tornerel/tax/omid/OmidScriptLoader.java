package com.tornerel.tax.omid;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

/** Loads the measurement service's script (asset {@link #ASSET}; empty when the app ships none). */
public class OmidScriptLoader {
    public static final String ASSET = "omsdk.js";

    public interface LoadCallback {
        void onLoaded(String script);
    }

    public static String loadScript(Context context) {
        try (InputStream in = context.getAssets().open(ASSET); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
