/*
 * Defines a Binder callback with two methods, each carrying an int code and a string, together
 * with the Stub and Proxy pair that carries those calls between processes. A caller holding an
 * IBinder calls asInterface. That returns the local object when the binder lives in the same
 * process, and otherwise wraps it in a new Proxy. The Proxy writes the interface token, the int
 * and the string into a Parcel and transacts with a per-method code. The receiving Stub's
 * onTransact checks the token, reads the fields back in the same order and dispatches to onSuccess
 * or onError. A process-wide default implementation, settable once, takes the call when a
 * transaction returns false, and Default is a no-op implementation.
 */
package com.huawei.hiaction.outer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ResourceCallback interface
 */
public interface ResourceCallback extends IInterface {
    /**
     * Interface token written by the Proxy and enforced by the Stub; both processes must use the
     * same string or enforceInterface rejects the incoming parcel.
     */
    String DESCRIPTOR = "com.huawei.hiaction.outer.ResourceCallback";

    /**
     * stub class
     */
    abstract class Stub extends Binder implements ResourceCallback {
        /**
         * Transaction codes shared by Proxy and Stub; a peer process built with different values
         * would dispatch calls to the wrong method or to the Binder default.
         */
        static final int TRANSACTION_onSuccess = 1;

        static final int TRANSACTION_onError = 2;

        /**
         * constructor
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an interface, generating a proxy if needed.
         *
         * @param obj The <code>IBinder</code> of the object.
         * @return ResourceCallback
         */
        public static ResourceCallback asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around null.
            if (obj == null) {
                return null;
            }
            // For a same-process binder this finds the Stub registered in its constructor, so
            // calls run directly without parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ResourceCallback) {
                return (ResourceCallback) iface;
            }
            // Remote binder: a new Proxy is built on every call; nothing is cached.
            return new ResourceCallback.Stub.Proxy(obj);
        }

        /**
         * getDefaultImpl
         *
         * @return default implementation
         */
        public static ResourceCallback getDefaultImpl() {
            // Stays null until setDefaultImpl has stored a non-null value.
            return ResourceCallback.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Set the default implementation for a ResourceCallback. Returns true if the default
         * implementation was set.
         *
         * @param impl a client proxy
         * @return true: set success; false: don't set successfully
         */
        public static boolean setDefaultImpl(ResourceCallback impl) {
            // Once a default is stored it cannot be replaced, and any later call throws. A null
            // impl returns false and leaves the slot empty, so a later call with a real object
            // still succeeds.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public boolean onTransact(int cmd, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (cmd) {
                case TRANSACTION_onSuccess:
                    // Token check comes first; the int is then read before the string, mirroring
                    // the order in which the Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess(data.readInt(), data.readString());
                    // Marks the reply as exception-free so the caller's reply.readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                // Binder's built-in descriptor query is answered with DESCRIPTOR and, unlike the
                // two calls above, has no token to enforce.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(cmd, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder handed to other processes.
            return this;
        }

        /**
         * Stub proxy class
         */
        private static class Proxy implements ResourceCallback {
            private IBinder mRemote;

            /**
             * Static, so it is shared by every Proxy; it is written only through setDefaultImpl.
             */
            public static ResourceCallback sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Get the interface descriptor for this object.
             *
             * @return the interface descriptor
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(int what, String msg) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally on every path,
                // including the early return after the default handles the call.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeString(msg);
                    // Flags 0 makes this a two-way call that blocks until the remote replies. A
                    // false result diverts the call to the default implementation if one is set.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onSuccess, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSuccess(what, msg);
                        return;
                    }
                    // Throws here if the remote recorded an exception in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int what, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeString(msg);
                    // Same flow as onSuccess, but sent with the onError code.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(what, msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * default
     */
    class Default implements ResourceCallback {
        /**
         * Both callbacks are deliberate no-ops, so Default can stand in where any ResourceCallback
         * is required.
         */
        @Override
        public void onSuccess(int what, String msg) throws RemoteException {
        }

        @Override
        public void onError(int what, String msg) throws RemoteException {
        }

        /**
         * @return null
         */
        @Override
        public IBinder asBinder() {
            // No remote object backs this implementation, so there is no binder to return.
            return null;
        }
    }

    /**
     * onSuccess
     *
     * @param what request message
     * @param msg result message
     * @throws RemoteException RemoteException
     */
    void onSuccess(int what, String msg) throws RemoteException;

    /**
     * onError
     *
     * @param what request message
     * @param msg error message
     * @throws RemoteException RemoteException
     */
    void onError(int what, String msg) throws RemoteException;
}
