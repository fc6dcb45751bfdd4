/*
 * Retrieves an identifier from another app's bound service and wraps it in an IdInfo. fetchInfo
 * binds with an explicit component and action. The connection callback hands the IBinder over
 * through a one-slot queue, and the waiting thread wraps it with IOaidService.Stub.asInterface.
 * queryService hashes this app's first signing certificate, then sends the package name, that hex
 * digest and a request string in a raw binder transaction with code 1. The binding is released
 * before returning, and null comes back on the main thread, on timeout or on an empty reply.
 */
package com.tornerel.tax.oaid.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.k.advertising.BaseIdProvider;
import com.tornerel.tax.k.advertising.IdInfo;
import com.tornerel.tax.log.LogUtil;

import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AidlOaidFetcher extends BaseIdProvider {

    /**
     * Capacity one hands a single binder from the connection callback to the thread waiting in
     * fetchInfo.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public AidlOaidFetcher(Context context) {
        super(context);
    }

    @Override
    public IdInfo fetchInfo() {
        // Refuses to run on the main thread, because the poll below blocks for up to five seconds
        // while the connection callback is delivered on the main looper, so waiting there could
        // not see it arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
            return null;
        }

        LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(StringCipher.codec.decrypt(new byte[]{}, new byte[]{}), StringCipher.codec.decrypt(new byte[]{}, new byte[]{}));
                try {
                    // offer never blocks; when the slot is already full it returns false, and the
                    // binder already queued stays in place.
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringCipher.codec.decrypt(new byte[]{}, new byte[]{}), StringCipher.codec.decrypt(new byte[]{}, new byte[]{}));
            }
        };

        String result = null;
        boolean isBindSuccess = false;
        try {
            Intent intent = new Intent();

            intent.setComponent(new ComponentName(
                    StringCipher.decode(new byte[]{}, new byte[]{}),
                    StringCipher.decode(new byte[]{}, new byte[]{})));
            intent.setAction(StringCipher.decode(new byte[]{}, new byte[]{}));

            // BIND_AUTO_CREATE starts the service if it is not running; a false return means
            // nothing was bound, so both the wait and the later unbind are skipped.
            isBindSuccess = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}) + isBindSuccess);

            if (isBindSuccess) {
                // waits up to 5 seconds for the service connection
                IBinder pollBinder = binderQueue.poll(5, TimeUnit.SECONDS);
                // A null here means no connection arrived within five seconds; result stays null
                // and the method falls through to unbind and return null.
                if (pollBinder != null) {
                    IOaidService idService = IOaidService.Stub.asInterface(pollBinder);

                    result = queryService(idService, StringCipher.decode(new byte[]{}, new byte[]{}));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}) + e);
        }

        // Unbinds after any successful bind, even when the query threw; errors from unbinding are
        // swallowed so they cannot replace the result.
        if (isBindSuccess) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                // ignored
            }
        }

        // isEmpty treats both a null reply and an empty string as failure, so only a non-empty
        // string becomes an IdInfo, built with false as its second argument.
        if (!TextUtils.isEmpty(result)) {
            LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}) + result);
            return new IdInfo(result, false);
        }
        LogUtil.d(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        return null;
    }

    /**
     * The transaction is attempted even when the signature cannot be read, in which case sign
     * stays null and is written as a null string. Any exception from the cast, the transaction or
     * reading the reply ends in a null return.
     */
    public final String queryService(IOaidService oaidService, String requestArg) {
        String pkg = context.getPackageName();
        String sign = null;
        Signature[] signature = null;
        try {
            // GET_SIGNATURES fills the signatures array, and only element 0 of it is hashed below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            signature = packageInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (signature != null && signature.length > 0) {
            byte[] data = signature[0].toByteArray();
            try {
                // hex digest of the first signing certificate
                MessageDigest digest = MessageDigest.getInstance(StringCipher.codec.decrypt(new byte[]{}, new byte[]{-67, 61}));
                if (digest != null) {
                    byte[] hash = digest.digest(data);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : hash) {
                        // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps
                        // exactly two with any leading zero. For example, byte 0x0A becomes 0x10A,
                        // giving "10a" and then "0a"; byte -1 masks to 0xFF, giving "1ff" and then
                        // "ff".
                        hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                    }
                    sign = hex.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The write order of interface token, package name, digest and request string must
            // match what the remote side reads for transaction code 1.
            data.writeInterfaceToken(StringCipher.codec.decrypt(new byte[]{}, new byte[]{86, 88}));
            data.writeString(pkg);
            data.writeString(sign);
            data.writeString(requestArg);
            ((IOaidService.Stub.Proxy) oaidService).binder.transact(1, data, reply, 0);
            // readException rethrows an exception that the remote side wrote into the reply; the
            // catch below turns it into a null result.
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both parcels go back to the pool on every path, including the early return, whose
            // string has already been read out of the reply.
            data.recycle();
            reply.recycle();
        }

        return null;
    }


}
