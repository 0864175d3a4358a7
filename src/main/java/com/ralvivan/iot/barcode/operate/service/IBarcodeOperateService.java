/*
 * Defines a Binder IPC contract for a barcode service with two calls: whether it is enabled, and a
 * single scan that returns a Bundle or null. Stub is the service side. Its onTransact maps each
 * transaction code to the matching abstract method and writes the result into the reply parcel.
 * asInterface gives callers either the in-process Stub itself or a Proxy. The Proxy marshals each
 * call through transact and reads the reply in the same order. Each reply holds an exception
 * header, then either an int for the boolean or an int presence flag followed by the Bundle.
 */
package com.ralvivan.iot.barcode.operate.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBarcodeOperateService extends IInterface {

    /**
     * Server is Enable ?
     * @return true if the service is enabled
     * @throws RemoteException
     */
    boolean isEnable() throws RemoteException;

    /**
     * trigger one scan
     * @return barcode info, or null
     * @throws RemoteException
     */
    Bundle scan() throws RemoteException;

    public static abstract class Stub extends Binder implements IBarcodeOperateService {
        /**
         * The proxy writes this descriptor as the interface token and enforceInterface checks it
         * on receipt, so both sides must carry the identical string.
         */
        private static final String DESCRIPTOR = "com.ralvivan.iot.barcode.operate.service.IBarcodeOperateService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and Proxy and onTransact must agree on
         * them; renumbering breaks calls between builds that differ.
         */
        static final int TRANSACTION_isEnable = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_scan = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on the same binder
            // returns it and asInterface can skip the Proxy in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBarcodeOperateService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is a local Stub attached with this descriptor; a
            // remote binder falls through to the Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBarcodeOperateService) {
                return (IBarcodeOperateService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework descriptor query, answered without any interface-token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isEnable:
                    // Reads the caller's token and throws SecurityException if it differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isEnable();
                    // The no-exception header must precede the result because the Proxy calls
                    // readException before reading any value.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case TRANSACTION_scan: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = this.scan();
                    reply.writeNoException();
                    // A null result is sent as flag 0 alone; otherwise flag 1 is followed by the
                    // Bundle, written with PARCELABLE_WRITE_RETURN_VALUE.
                    if (bundle != null) {
                        reply.writeInt(1);
                        bundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        private static class Proxy implements IBarcodeOperateService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isEnable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call that returns once the reply is
                    // filled.
                    mRemote.transact(TRANSACTION_isEnable, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply instead of a
                    // value.
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle scan() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_scan, data, reply, 0);
                    reply.readException();
                    // Mirrors onTransact: a non-zero flag means a Bundle follows, and 0 maps back
                    // to null.
                    return (0 != reply.readInt()) ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
