/*
 * Binder IPC contract for a service that offers key-value properties, a version string and a
 * resource manager object. Every Proxy method sends a synchronous transaction and reads back an
 * exception marker followed by the result. The Stub's onTransact calls the abstract methods and
 * writes the marker and result in that same order. getResourceManager returns another binder
 * interface, so the stub writes that object's binder into the reply and Proxy hands the binder it
 * reads to IResourceManagerInterface.Stub.asInterface. setDefaultImpl registers a process-wide
 * fallback for transactions that transact reports as not handled.
 */
package com.huawei.hiaction.outer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IActionInterface
 */
public interface IActionInterface extends IInterface {
    /**
     * IDescriptor
     */
    String DESCRIPTOR = "com.huawei.hiaction.outer.IActionInterface";

    /**
     * setProperty
     *
     * @param key
     *            key
     * @param value
     *            value
     * @return int
     * @throws RemoteException
     *             RemoteException
     */
    int setProperty(String key, String value) throws RemoteException;

    /**
     * getProperty
     *
     * @param key
     *            key
     * @return String
     * @throws RemoteException
     *             RemoteException
     */
    String getProperty(String key) throws RemoteException;

    /**
     * getVersion
     *
     * @return String
     * @throws RemoteException
     *             RemoteException
     */
    String getVersion() throws RemoteException;

    /**
     * getResourceManager
     *
     * @return IResourceManagerInterface
     * @throws RemoteException
     *             RemoteException
     */
    IResourceManagerInterface getResourceManager() throws RemoteException;

    /**
     * Stub
     *
     */
    abstract class Stub extends Binder implements IActionInterface {
        /**
         * TRANSACTION_setProperty
         */
        static final int TRANSACTION_setProperty = 1;

        /**
         * TRANSACTION_getProperty
         */
        static final int TRANSACTION_getProperty = 2;

        /**
         * TRANSACTION_getVersion
         */
        static final int TRANSACTION_getVersion = 3;

        /**
         * TRANSACTION_getResourceManager
         */
        static final int TRANSACTION_getResourceManager = 4;

        /**
         * Default constructor.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets asInterface find this object through
            // queryLocalInterface and return it directly in its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface
         *
         * @param obj
         *            obj
         * @return IActionInterface
         */
        public static IActionInterface asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Only a local object that really implements IActionInterface is returned as-is;
            // anything else is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof IActionInterface))) {
                return ((IActionInterface) iin);
            }
            return new IActionInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, reads the arguments in Proxy's write order, calls
         * the method, and then writes the no-exception marker followed by the result. Proxy reads
         * the reply in that same order.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int reqCode = code;
            switch (reqCode) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // setProperty reads the key and then the value, the order Proxy writes them, and
                // sends back its int result.
                case TRANSACTION_setProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = this.setProperty(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // getProperty reads one key string; a null result is written as a null string.
                case TRANSACTION_getProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getProperty(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // No arguments follow the token; only the version string is written back.
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getResourceManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IResourceManagerInterface _result = this.getResourceManager();
                    reply.writeNoException();
                    // Sends the binder of the returned object, or a null binder when the
                    // implementation returns null, so the interface can cross to the calling
                    // process.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
                default:
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(reqCode, data, reply, flags);
        }

        /**
         * setDefaultImpl
         *
         * @param impl
         *            impl
         * @return boolean
         */
        public static boolean setDefaultImpl(IActionInterface impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (IActionInterface.Stub.Proxy.sDefaultImpl != null) {
                // Any stored non-null object makes a second registration throw, even one that
                // passes the same object.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // Passing null stores nothing and returns false.
            if (impl != null) {
                IActionInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * getDefaultImpl
         *
         * @return IActionInterface
         */
        public static IActionInterface getDefaultImpl() {
            // Returns null until setDefaultImpl has stored an object.
            return IActionInterface.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Proxy
         *
         */
        private static class Proxy implements IActionInterface {
            /**
             * sDefaultImpl
             */
            public static IActionInterface sDefaultImpl;

            /**
             * Remote service binder that every Proxy call goes through; asBinder returns it.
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
             * Not part of IActionInterface; it returns the same descriptor the stub checks in
             * enforceInterface.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int setProperty(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Holds the result read from the reply; if readException or readInt throws, the
                // exception propagates and this value is never returned.
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // Flags 0 make this a blocking call, so the reply holds the remote result once
                    // transact returns.
                    boolean status = this.mRemote.transact(IActionInterface.Stub.TRANSACTION_setProperty, data, reply, 0);
                    // When transact returns false and a default implementation is registered, the
                    // call is answered locally and the reply is not read.
                    if (!status) {
                        if (IActionInterface.Stub.getDefaultImpl() != null) {
                            return IActionInterface.Stub.getDefaultImpl().setProperty(key, value);
                        }
                    }
                    // Throws again any exception written by the remote side; it must come before
                    // readInt because the stub writes the marker first.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    // Both Parcels are recycled in finally, including on the early return through
                    // the default implementation.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getProperty(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // Same synchronous pattern as setProperty, sending only the key with
                    // transaction code 2.
                    boolean status = this.mRemote.transact(IActionInterface.Stub.TRANSACTION_getProperty, data, reply, 0);
                    if (!status) {
                        if (IActionInterface.Stub.getDefaultImpl() != null) {
                            return IActionInterface.Stub.getDefaultImpl().getProperty(key);
                        }
                    }
                    reply.readException();
                    // Read after the exception marker; null when the remote getProperty returned
                    // null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, because getVersion takes no arguments.
                    boolean status = this.mRemote.transact(IActionInterface.Stub.TRANSACTION_getVersion, data, reply, 0);
                    if (!status) {
                        if (IActionInterface.Stub.getDefaultImpl() != null) {
                            return IActionInterface.Stub.getDefaultImpl().getVersion();
                        }
                    }
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IResourceManagerInterface getResourceManager() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IResourceManagerInterface result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses transaction code 4; the reply carries a binder, not plain data.
                    boolean status = this.mRemote.transact(IActionInterface.Stub.TRANSACTION_getResourceManager, data, reply, 0);
                    if (!status) {
                        if (IActionInterface.Stub.getDefaultImpl() != null) {
                            return IActionInterface.Stub.getDefaultImpl().getResourceManager();
                        }
                    }
                    reply.readException();
                    // The binder read from the reply is passed to
                    // IResourceManagerInterface.Stub.asInterface, so the caller receives an
                    // interface object instead of a raw IBinder.
                    result = IResourceManagerInterface.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

    }

    /**
     * Default
     *
     */
    class Default implements IActionInterface {

        @Override
        public int setProperty(String key, String value) throws RemoteException {
            // Default returns 0 here and null from the other methods, including asBinder, so it
            // cannot be sent to another process.
            return 0;
        }

        @Override
        public String getProperty(String key) throws RemoteException {
            return null;
        }

        @Override
        public String getVersion() throws RemoteException {
            return null;
        }

        @Override
        public IResourceManagerInterface getResourceManager() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
