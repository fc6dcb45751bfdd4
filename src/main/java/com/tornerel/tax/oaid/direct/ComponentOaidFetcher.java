/*
 * Runs the same bind, wait, query and unbind sequence as AidlOaidFetcher, but targets the service
 * by package and class name only and reads the identifier through OaidBinderClient, sending no
 * arguments. This class has no main-thread check, so callers must invoke fetchInfo from a worker
 * thread, since the five-second poll waits for a callback delivered on the main looper. It returns
 * an IdInfo only for a non-empty reply, and null otherwise.
 */
package com.tornerel.tax.oaid.direct;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.k.advertising.BaseIdProvider;
import com.tornerel.tax.k.advertising.IdInfo;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ComponentOaidFetcher extends BaseIdProvider {

    /**
     * One-slot handoff of the connected binder from the callback to the waiting thread.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public ComponentOaidFetcher(Context context) {
        super(context);
    }

    @Override
    public IdInfo fetchInfo() {

        LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        try {
            // result unused; only probes the package
            context.getPackageManager().getPackageInfo(StringCipher.decode(new byte[]{}, new byte[]{}), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(StringCipher.codec.decrypt(new byte[]{}, new byte[]{}), StringCipher.codec.decrypt(new byte[]{}, new byte[]{9, 11}));
                try {
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringCipher.codec.decrypt(new byte[]{}, new byte[]{-75, 108}), StringCipher.codec.decrypt(new byte[]{}, new byte[]{}));
            }
        };

        String result = null;
        boolean isBindSuccess = false;
        try {
            Intent intent = new Intent();

            // Package and class names make the intent explicit; no action is set, unlike
            // AidlOaidFetcher.
            intent.setClassName(
                    StringCipher.decode(new byte[]{}, new byte[]{}),
                    StringCipher.decode(new byte[]{}, new byte[]{}));

            // A false result skips both the wait and the unbind below.
            isBindSuccess = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}) + isBindSuccess);

            if (isBindSuccess) {
                // waits up to 5 seconds for the service connection
                IBinder pollBinder = binderQueue.poll(5, TimeUnit.SECONDS);
                // A null after five seconds means no connection arrived, so result stays null.
                if (pollBinder != null) {
                    OaidBinderClient oaidClient = new OaidBinderClient(pollBinder);
                    result = oaidClient.readOaid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}) + e);
        }

        // Unbinds only after a successful bind, whether or not the query threw.
        if (isBindSuccess) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                // ignored
            }
        }

        // A null or empty reply both count as failure and lead to a null return.
        if (!TextUtils.isEmpty(result)) {
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}) + result);
            return new IdInfo(result, false);
        }
        LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        return null;
    }

}
