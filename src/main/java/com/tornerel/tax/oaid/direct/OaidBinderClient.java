/*
 * Wraps a raw binder and reads one string from it with transaction code 1, sending only an
 * interface token.
 */
package com.tornerel.tax.oaid.direct;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.tornerel.tax.StringCipher;

public class OaidBinderClient implements IInterface {

    public IBinder binder;

    public OaidBinderClient(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final String readOaid() {
        String oaid;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token must match the descriptor the remote side checks; no arguments follow it.
            data.writeInterfaceToken(StringCipher.codec.decrypt(new byte[]{}, new byte[]{}));
            binder.transact(1, data, reply, 0);
            reply.readException();
            oaid = reply.readString();
        } catch (Throwable e) {
            e.printStackTrace();
            oaid = null;
        }
        // Recycling after the try covers both paths, because the catch does not rethrow.
        reply.recycle();
        data.recycle();

        return oaid;
    }
}
