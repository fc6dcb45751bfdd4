/*
 * Fetches the identifier by binding to a vendor service and calling it through IAdIdService from a
 * worker thread. fetchInfo rejects the main thread and checks isServiceAvailable, then binds and
 * waits. onServiceConnected passes the binder to the waiting thread through binderQueue, and the
 * binding is released in finally once the remote calls finish. A non-empty id yields an IdInfo,
 * and the other paths return null.
 */
package com.tornerel.tax.k.advertising.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.k.advertising.BaseIdProvider;
import com.tornerel.tax.k.advertising.IdInfo;
import com.tornerel.tax.log.LogUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * desc   : 厂商服务数字标识符提供者
 */
public class ServiceIdProvider extends BaseIdProvider {
    /**
     * Hands the binder from the connection callback to the thread blocked in fetchInfo; capacity
     * one holds a single binder.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public ServiceIdProvider(Context context) {
        super(context);
    }

    @Override
    public IdInfo fetchInfo() {
        LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        // Connection callbacks arrive on the main thread, so waiting for one here would block the
        // thread that has to deliver it; the method returns null instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
            return null;
        }
        if (!isServiceAvailable()) {
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
            return null;
        }
        try {
            // A missing package only prints a stack trace, and execution still goes on to the bind
            // attempt.
            context.getPackageManager().getPackageInfo(StringCipher.decode(new byte[]{}, new byte[]{}), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.Codec.decrypt(new byte[]{}, new byte[]{-104, 78}));
                try {
                    // offer never blocks; on a full queue it returns false, so the callback
                    // finishes at once.
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.Codec.decrypt(new byte[]{}, new byte[]{6, 102}));
            }
        };
        String id = null;
        boolean limited = false;
        boolean bindServiceSuccess = false;
        try {
            String service = StringCipher.decode(new byte[]{}, new byte[]{});
            Intent intent = new Intent(service);
            intent.setPackage(StringCipher.decode(new byte[]{}, new byte[]{}));
            // BIND_AUTO_CREATE starts the service if needed; a false result means no binding
            // exists, so nothing is awaited or unbound.
            bindServiceSuccess = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}),
                    StringCipher.decode(new byte[]{}, new byte[]{}) + bindServiceSuccess);
            // poll waits up to five seconds for onServiceConnected; on timeout it returns null, id
            // stays null, and the method returns null.
            if (bindServiceSuccess) {
                // wait for callback，max 5s
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    IAdIdService adIdService = IAdIdService.Stub.asInterface(binder);
                    if (adIdService != null) {
                        id = adIdService.getId();
                        // If getId succeeds but isLimited throws, the catch keeps id and limited
                        // stays false, so an IdInfo is still returned.
                        limited = adIdService.isLimited();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}),
                    StringCipher.decode(new byte[]{}, new byte[]{}) + e);
        } finally {
            // Unbinds only after a successful bind, and errors from unbindService are swallowed so
            // they cannot replace the result.
            if (bindServiceSuccess) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                }
            }
        }

        // isEmpty treats null and the empty string alike, so a timeout, failed bind or empty id
        // all end in null.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}),
                    StringCipher.decode(new byte[]{}, new byte[]{}) + id
                            + StringCipher.decode(new byte[]{}, new byte[]{}) + limited);
            return new IdInfo(id, limited);
        }
        LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        return null;
    }

    public boolean isServiceAvailable() {
        boolean available = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into false.
            packageManager.getPackageInfo(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{82, 99}), 0);

            String service = StringCipher.Codec.decrypt(new byte[]{}, new byte[]{});
            Intent intent = new Intent(service);
            intent.setPackage(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{56, 116}));
            // The service counts as available when at least one service resolves for the action
            // inside the target package.
            List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, 0);
            if (resolveInfo != null && resolveInfo.size() > 0) {
                available = true;
            }
            return available;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
