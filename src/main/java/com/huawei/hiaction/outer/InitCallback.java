/*
 * Defines a Binder callback with one call, onResult, which delivers an int result code and a
 * string one-way. Stub.asInterface returns the local Stub when the binder lives in this process
 * and otherwise a Proxy. Proxy writes the interface token, the code and the string into a pooled
 * Parcel and transacts with FLAG_ONEWAY, so the sender never waits for or receives a reply.
 * Stub.onTransact checks the token and reads the two values back in the same order before it calls
 * onResult. A static default implementation, accepted once by setDefaultImpl, takes the call when
 * transact reports false.
 */
package com.huawei.hiaction.outer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InitCallback extends IInterface {
    String DESCRIPTOR = "com.huawei.hiaction.outer.InitCallback";

    void onResult(int resultCode, String args) throws RemoteException;

    /**
     * A no-op callback whose asBinder returns null, so it has no binder to send across processes.
     */
    public static class Default implements InitCallback {
        public void onResult(int resultCode, String args) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements InitCallback {
        static final int TRANSACTION_onResult = 1;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InitCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn == null || !(iIn instanceof InitCallback)) {
                return new Proxy(obj);
            }
            return (InitCallback) iIn;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor-query code gets DESCRIPTOR back, and all other codes go to Binder.
            if (code != TRANSACTION_onResult) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Reads resultCode before args, the order Proxy.onResult writes them. No reply is
            // written because the call arrives one-way.
            data.enforceInterface(DESCRIPTOR);
            onResult(data.readInt(), data.readString());
            return true;
        }

        private static class Proxy implements InitCallback {
            /**
             * Static, so one fallback is shared by every Proxy of this callback. It stays null
             * until setDefaultImpl succeeds.
             */
            public static InitCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.huawei.hiaction.outer.InitCallback
            public void onResult(int resultCode, String args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeString(args);
                    if (!this.mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResult(resultCode, args);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Throws whenever a default already exists, even if the new argument is null. If none is
         * set, a null argument returns false and nothing is stored.
         */
        public static boolean setDefaultImpl(InitCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static InitCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
