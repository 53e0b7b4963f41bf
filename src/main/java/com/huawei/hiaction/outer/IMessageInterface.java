/*
 * Defines a Binder interface with two calls, both one-way: one passes a Callback object, the other
 * an int code with a string. Stub.asInterface returns the local Stub when the binder lives in this
 * process; otherwise it wraps the binder in Proxy. Proxy writes the interface token and the
 * arguments into a pooled Parcel and calls transact. Stub.onTransact checks that token and reads
 * the arguments back in the same order. A single static default implementation, which
 * setDefaultImpl accepts only once, receives calls whose transact reports false.
 */
package com.huawei.hiaction.outer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageInterface extends IInterface {
    /**
     * Every Proxy call writes this token first, and enforceInterface in onTransact checks it.
     * Proxy also spells the same text out as a literal, so those literals must change together
     * with this constant.
     */
    String DESCRIPTOR = "com.huawei.hiaction.outer.IMessageInterface";

    void dataTransmission(Callback value) throws RemoteException;

    void sendMessage(int code, String message) throws RemoteException;

    /**
     * A no-op implementation. Both calls do nothing, and asBinder returns null, so this object has
     * no binder that could be sent to another process.
     */
    public static class Default implements IMessageInterface {
        public void sendMessage(int code, String message) throws RemoteException {
        }

        public void dataTransmission(Callback call) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IMessageInterface {
        /**
         * Proxy and onTransact share these codes. A peer process must use the same numbers, or its
         * calls reach the wrong method or fall through to Binder.
         */
        static final int TRANSACTION_dataTransmission = 1;
        static final int TRANSACTION_sendMessage = 2;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. When caller and service share a process, queryLocalInterface
         * finds the object that the Stub constructor attached, and calls on it run directly with
         * no parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IMessageInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn == null || !(iIn instanceof IMessageInterface)) {
                return new Proxy(obj);
            }
            return (IMessageInterface) iIn;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Neither call writes to reply, because the Proxy sends both one-way with no reply
            // parcel.
            if (code != TRANSACTION_dataTransmission) {
                if (code != TRANSACTION_sendMessage) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the code before the message, which is the order Proxy.sendMessage writes
                // them. Changing the order on only one side would misread the parcel.
                data.enforceInterface(DESCRIPTOR);
                sendMessage(data.readInt(), data.readString());
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            dataTransmission(Callback.Stub.asInterface(data.readStrongBinder()));
            return true;
        }

        private static class Proxy implements IMessageInterface {
            /**
             * This field is static, so every Proxy of this interface shares one fallback. It stays
             * null until setDefaultImpl succeeds.
             */
            public static IMessageInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.hiaction.outer.IMessageInterface";
            }

            @Override // com.huawei.hiaction.outer.IMessageInterface
            public void sendMessage(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiaction.outer.IMessageInterface");
                    data.writeInt(code);
                    data.writeString(message);
                    // FLAG_ONEWAY makes the call one-way, so reply is null and no remote exception
                    // comes back. The default implementation runs only if transact returns false
                    // and a default has been set.
                    if (this.mRemote.transact(TRANSACTION_sendMessage, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().sendMessage(code, message);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IMessageInterface
            public void dataTransmission(Callback call) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiaction.outer.IMessageInterface");
                    // A null call is still sent, as a null binder, so the receiving Stub gets a
                    // transaction either way.
                    data.writeStrongBinder(call != null ? call.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_dataTransmission, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().dataTransmission(call);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Throws whenever a default already exists, even if the new argument is null. If none is
         * set, a null argument returns false and leaves the field null.
         */
        public static boolean setDefaultImpl(IMessageInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IMessageInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
