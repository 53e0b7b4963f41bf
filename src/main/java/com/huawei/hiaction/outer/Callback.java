/*
 * Binder IPC contract for sending results to a client through three one-way methods, each carrying
 * an int code and a string. Stub is the receiving side: onTransact reads the code and arguments
 * from the incoming Parcel in the order Proxy wrote them, then calls the abstract methods. Proxy
 * is the sending side and wraps a remote IBinder. asInterface returns the local object itself when
 * the binder is in the same process, and a Proxy otherwise. Default does nothing. setDefaultImpl
 * registers one process-wide fallback that Proxy calls when transact returns false.
 */
package com.huawei.hiaction.outer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback
 */
public interface Callback extends IInterface {
    /**
     * IDescriptor
     */
    String DESCRIPTOR = "com.huawei.hiaction.outer.Callback";

    /**
     * onResult
     *
     * @param code
     *            code
     * @param resp
     *            resp
     * @throws RemoteException
     *             RemoteException
     */
    void onResult(int code, String resp) throws RemoteException;

    /**
     * onDivide
     *
     * @param code
     *            code
     * @param users
     *            users
     * @throws RemoteException
     *             RemoteException
     */
    void onDivide(int code, String users) throws RemoteException;

    /**
     * onCardData
     *
     * @param code
     *            code
     * @param cardData
     *            cardData
     * @throws RemoteException
     *             RemoteException
     */
    void onCardData(int code, String cardData) throws RemoteException;

    /**
     * Stub
     *
     */
    abstract class Stub extends Binder implements Callback {
        /**
         * TRANSACTION_onResult
         */
        static final int TRANSACTION_onResult = 1;

        /**
         * TRANSACTION_onDivide
         */
        static final int TRANSACTION_onDivide = 2;

        /**
         * TRANSACTION_onCardData
         */
        static final int TRANSACTION_onCardData = 3;

        /**
         * Default constructor.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on its binder
            // return it directly, so same-process callers of asInterface skip Proxy and its Parcel
            // copying.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface
         *
         * @param obj
         *            obj
         * @return Callback
         */
        public static Callback asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object that does not implement Callback falls through and is wrapped in a
            // Proxy like a remote binder.
            if (((iin != null) && (iin instanceof Callback))) {
                return ((Callback) iin);
            }
            return new Callback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token first, then reads the arguments in the order Proxy
         * writes them: the int code, then the string. No reply is written, because Proxy sends
         * these calls one-way and passes no reply Parcel.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query, so a remote caller can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // enforceInterface throws if the Parcel does not start with this descriptor
                    // token, so a Parcel meant for another interface is rejected before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onResult(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onDivide: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onDivide(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onCardData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onCardData(_arg0, _arg1);
                    return true;
                }
                default:
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * setDefaultImpl
         *
         * @param impl
         *            impl
         * @return boolean
         */
        public static boolean setDefaultImpl(Callback impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Callback.Stub.Proxy.sDefaultImpl != null) {
                // A second registration throws even when it passes the same object, because any
                // non-null value already stored counts.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null argument registers nothing and returns false, so a later call with a real
            // object can still succeed.
            if (impl != null) {
                Callback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * getDefaultImpl
         *
         * @return Callback
         */
        public static Callback getDefaultImpl() {
            // Returns null until setDefaultImpl has stored an object.
            return Callback.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Proxy
         *
         */
        private static class Proxy implements Callback {
            /**
             * sDefaultImpl
             */
            public static Callback sDefaultImpl;

            /**
             * Binder of the remote Callback; every call goes through it, and asBinder returns it.
             */
            private IBinder mRemote;

            /**
             * Proxy
             *
             * @param remote
             *            remote
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of Callback; it returns the same descriptor the stub registers and checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(int code, String resp) throws RemoteException {
                // Only a request Parcel is obtained, because one-way calls get no reply.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(resp);
                    // With FLAG_ONEWAY, transact returns without waiting for the remote method to
                    // run, so no result or remote exception reaches this caller.
                    boolean status = this.mRemote.transact(Callback.Stub.TRANSACTION_onResult, data, null,
                            IBinder.FLAG_ONEWAY);
                    // When transact returns false and a default implementation is registered, the
                    // call goes to that object locally instead.
                    if (!status) {
                        if (Callback.Stub.getDefaultImpl() != null) {
                            Callback.Stub.getDefaultImpl().onResult(code, resp);
                            return;
                        }
                    }
                } finally {
                    // Recycled in finally, so the pooled Parcel is returned even when transact
                    // throws or the default implementation handles the call.
                    data.recycle();
                }
            }

            @Override
            public void onDivide(int code, String users) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(users);
                    // Same one-way pattern as onResult, using transaction code 2 and users as the
                    // string argument.
                    boolean status = this.mRemote.transact(Callback.Stub.TRANSACTION_onDivide, data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!status) {
                        if (Callback.Stub.getDefaultImpl() != null) {
                            Callback.Stub.getDefaultImpl().onDivide(code, users);
                            return;
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCardData(int code, String cardData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(cardData);
                    // Same pattern again, using transaction code 3 and cardData as the string
                    // argument.
                    boolean status = this.mRemote.transact(Callback.Stub.TRANSACTION_onCardData, data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!status) {
                        if (Callback.Stub.getDefaultImpl() != null) {
                            Callback.Stub.getDefaultImpl().onCardData(code, cardData);
                            return;
                        }
                    }
                } finally {
                    data.recycle();
                }
            }
        }

    }

    /**
     * Default
     *
     */
    class Default implements Callback {

        @Override
        public void onResult(int code, String resp) throws RemoteException {
            // Do nothing
        }

        @Override
        public void onDivide(int code, String users) throws RemoteException {
            // Do nothing
        }

        @Override
        public void onCardData(int code, String cardData) throws RemoteException {
            // Do nothing
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so it cannot be passed to another process.
            return null;
        }
    }
}
