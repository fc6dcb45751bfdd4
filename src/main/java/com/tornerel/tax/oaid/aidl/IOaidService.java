/*
 * A binder interface with no methods of its own. asInterface returns the in-process implementation
 * when the binder holds one under the descriptor, and otherwise a Proxy that only keeps the raw
 * IBinder so callers can transact on it directly.
 */
package com.tornerel.tax.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.tornerel.tax.StringCipher;

public interface IOaidService extends IInterface {

    public static abstract class Stub extends Binder implements IOaidService {

        public static IOaidService asInterface(IBinder binder) {
            try {
                IInterface localInterface = binder.queryLocalInterface(StringCipher.codec.decrypt(new byte[]{}, new byte[]{-33, 4}));
                // A null or non-IOaidService local interface falls back to a Proxy; a null binder
                // throws inside the try and leads to a null return.
                return (localInterface == null || !(localInterface instanceof IOaidService)) ? new Proxy(binder) : (IOaidService) localInterface;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        public static class Proxy implements IOaidService {
            /**
             * Kept public because AidlOaidFetcher.queryService calls transact on this field
             * itself.
             */
            public IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
