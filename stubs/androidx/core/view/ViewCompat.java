// Stand-in for AndroidX Core's ViewCompat (an AAR not served as a usable jar): the platform View call.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
