/*
 * Fills GameActivity's hooks with the engine's own parts: the content view is the engine's frame
 * layout, and render-thread work goes to runOnGLThread.
 */
package com.ixnotia.android.colorio;

import android.view.ViewGroup;

import com.ixnotia.android.GameActivity;
import com.zenbevio.melteno.Permissions;

/**
 * The launcher Activity: the game's GameActivity over the engine's root layout and game thread.
 */
public class UnityPlayerNativeActivity extends GameActivity {

    @Override
    protected ViewGroup getContentView() {
        return mFrameLayout;
    }

    @Override
    protected void runOnRenderThread(Runnable r) {
        runOnGLThread(r);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass handles the result first, then Permissions receives the same three
        // arguments.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
