// Stand-in for SafeDK's build-injected start hook (no such library is served): the app-start call only.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
