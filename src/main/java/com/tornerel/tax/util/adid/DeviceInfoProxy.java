/*
 * Queries the advertising-id service over a raw binder, with one synchronous transaction per
 * value.
 */
package com.tornerel.tax.util.adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder proxy of the advertising-id service: call 1 reads the id, call 2 the limit-ad-tracking flag. */
public class DeviceInfoProxy {
    public final IBinder binder;

    public DeviceInfoProxy(IBinder binder) {
        this.binder = binder;
    }

    public String getAdvertisingId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Each call writes the service's interface token, sends the request and rethrows any
            // remote exception through readException before reading the reply. Both parcels go
            // back to the pool in finally, even when the call fails.
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            // The flag is sent as an int, 1 for true and 0 for false; any non-zero int in the
            // reply means enabled.
            data.writeInt(paramBoolean ? 1 : 0);
            binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
