/*
 * Hands the binder from the bind callback to a waiting thread through a queue that holds one
 * binder.
 */
package com.tornerel.tax.util.adid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A service connection whose binder is waited for (off the main thread). */
public class ServiceConnectionHolder implements ServiceConnection {
    public final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // When the slot is already full, offer drops the new binder instead of blocking the
        // callback.
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public IBinder getBinder() throws InterruptedException {
        // Blocks the calling thread for up to 10 seconds, then throws IllegalStateException.
        IBinder binder = binders.poll(10, TimeUnit.SECONDS);
        if (binder == null) {
            throw new IllegalStateException("service not connected");
        }
        return binder;
    }
}
