/*
 * Declares a two-method Binder interface for reading an identifier and its limit flag from another
 * process, laid out like AIDL-generated code. Stub.asInterface returns the object itself when the
 * binder is local to this process and otherwise wraps it in Proxy. Proxy marshals each call into
 * Parcels and sends it with transact.
 */
package com.tornerel.tax.k.advertising.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tornerel.tax.StringCipher;

/**
 * desc   : 厂商服务数字标识符 aidl
 */
public interface IAdIdService extends IInterface {

    String getId() throws RemoteException;

    boolean isLimited() throws RemoteException;


    abstract class Stub extends Binder implements IAdIdService {
        /**
         * Interface name that asInterface uses to look up a local implementation on the binder.
         */
        public static final String DESCRIPTOR;

        static {
            DESCRIPTOR = StringCipher.Codec.decrypt(new byte[]{}, new byte[]{});
        }

        public static IAdIdService asInterface(IBinder obj) {
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under DESCRIPTOR is used directly, with no Parcel round
            // trip.
            if (((iin != null) && (iin instanceof IAdIdService))) {
                return ((IAdIdService) iin);
            }
            return new IAdIdService.Stub.Proxy(obj);
        }

        public static class Proxy implements IAdIdService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId() throws RemoteException {
                // Both Parcels come from the shared pool and go back to it in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{-32, 124}));
                    // Transaction code 1 selects getId on the remote side; flags 0 make the call
                    // synchronous, so it blocks until the reply arrives.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isLimited() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{-78, 18}));
                    // Transaction code 2 selects isLimited; the request otherwise matches getId.
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The boolean arrives as an int, and any nonzero value means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
