/*
 * Binder IPC contract for reporting a download's progress to a listener: start with total size and
 * checksum, progress, error and completion. Each Proxy method sends a blocking transaction with a
 * reply Parcel. The stub writes a no-exception marker into that reply and, for onStart, the
 * boolean result as 1 or 0. Proxy reads these back in the same order, so a remote exception is
 * thrown again in the caller and onStart's answer reaches it. asInterface chooses the local object
 * or a Proxy. Default does nothing and returns false from onStart.
 */
package com.huawei.hiaction.outer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * DownloadListener
 */
public interface DownloadListener extends IInterface {
    /**
     * IDescriptor
     */
    String DESCRIPTOR = "com.huawei.hiaction.outer.DownloadListener";

    /**
     * onProgress
     *
     * @param progress
     *            progress
     * @throws RemoteException
     *             RemoteException
     */
    void onProgress(int progress) throws RemoteException;

    /**
     * onError
     *
     * @param reason
     *            reason
     * @throws RemoteException
     *             RemoteException
     */
    void onError(int reason) throws RemoteException;

    /**
     * onComplete
     *
     * @param filePath
     *            filePath
     * @throws RemoteException
     *             RemoteException
     */
    void onComplete(String filePath) throws RemoteException;

    /**
     * onStart
     *
     * @param totalSize
     *            totalSize
     * @param md5Checksum
     *            md5Checksum
     * @return boolean
     * @throws RemoteException
     *             RemoteException
     */
    boolean onStart(long totalSize, String md5Checksum) throws RemoteException;

    /**
     * Stub
     *
     */
    abstract class Stub extends Binder implements DownloadListener {
        /**
         * TRANSACTION_onProgress
         */
        static final int TRANSACTION_onProgress = 1;

        /**
         * TRANSACTION_onError
         */
        static final int TRANSACTION_onError = 2;

        /**
         * TRANSACTION_onComplete
         */
        static final int TRANSACTION_onComplete = 3;

        /**
         * TRANSACTION_onStart
         */
        static final int TRANSACTION_onStart = 4;

        /**
         * Default constructor.
         */
        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so
            // asInterface gives same-process callers the object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface
         *
         * @param obj
         *            obj
         * @return DownloadListener
         */
        public static DownloadListener asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops a local object registered under this descriptor from
            // being cast when it implements a different type; such objects get a Proxy.
            if (((iin != null) && (iin instanceof DownloadListener))) {
                return ((DownloadListener) iin);
            }
            return new DownloadListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in Proxy's write order, calls the
         * method, and then writes the no-exception marker before any result. Proxy reads the reply
         * in exactly that layout.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int reqCode = code;
            switch (reqCode) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onProgress(_arg0);
                    // Written even for void methods, because Proxy calls readException on each
                    // reply it reads.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onComplete(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // onStart reads a long and then a string, and is the only method here whose result
                // goes back in the reply.
                case TRANSACTION_onStart: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.onStart(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean is sent as an int, 1 for true and 0 for false; Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
            }
            // Codes not matched above, including unknown ones, go to Binder's default handling.
            return super.onTransact(reqCode, data, reply, flags);
        }

        /**
         * setDefaultImpl
         *
         * @param impl
         *            impl
         * @return boolean
         */
        public static boolean setDefaultImpl(DownloadListener impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (DownloadListener.Stub.Proxy.sDefaultImpl != null) {
                // Any stored non-null object makes a second registration throw, even one that
                // passes the same object.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // Passing null stores nothing and returns false.
            if (impl != null) {
                DownloadListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * getDefaultImpl
         *
         * @return DownloadListener
         */
        public static DownloadListener getDefaultImpl() {
            return DownloadListener.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Proxy
         *
         */
        private static class Proxy implements DownloadListener {
            /**
             * sDefaultImpl
             */
            public static DownloadListener sDefaultImpl;

            /**
             * Remote binder that every Proxy call goes through; asBinder returns it.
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

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                // A reply Parcel is needed because the call is synchronous and the stub writes an
                // exception marker into it.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    // Flags 0 make transact block until the remote onProgress has returned and
                    // written its reply.
                    boolean status = this.mRemote.transact(DownloadListener.Stub.TRANSACTION_onProgress, data, reply, 0);
                    // When transact returns false and a default implementation is registered, that
                    // object handles the call and the reply is never read.
                    if (!status) {
                        if (DownloadListener.Stub.getDefaultImpl() != null) {
                            DownloadListener.Stub.getDefaultImpl().onProgress(progress);
                            return;
                        }
                    }
                    // Throws again any exception the remote side wrote into the reply; after the
                    // stub's writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, including on the early return through
                    // the default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reason);
                    // Same synchronous pattern as onProgress, sending the error reason with
                    // transaction code 2.
                    boolean status = this.mRemote.transact(DownloadListener.Stub.TRANSACTION_onError, data, reply, 0);
                    if (!status) {
                        if (DownloadListener.Stub.getDefaultImpl() != null) {
                            DownloadListener.Stub.getDefaultImpl().onError(reason);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete(String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(filePath);
                    // Same pattern, sending the file path string with transaction code 3.
                    boolean status = this.mRemote.transact(DownloadListener.Stub.TRANSACTION_onComplete, data, reply, 0);
                    if (!status) {
                        if (DownloadListener.Stub.getDefaultImpl() != null) {
                            DownloadListener.Stub.getDefaultImpl().onComplete(filePath);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onStart(long totalSize, String md5Checksum) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(totalSize);
                    data.writeString(md5Checksum);
                    // Blocks until the remote onStart returns, so the caller learns its answer
                    // before going on.
                    boolean status = this.mRemote.transact(DownloadListener.Stub.TRANSACTION_onStart, data, reply, 0);
                    if (!status) {
                        if (DownloadListener.Stub.getDefaultImpl() != null) {
                            // The default implementation's answer is returned directly, without
                            // reading the reply Parcel.
                            return DownloadListener.Stub.getDefaultImpl().onStart(totalSize, md5Checksum);
                        }
                    }
                    reply.readException();
                    // Read after readException, matching the stub's order: the marker first, then
                    // the int result. Any non-zero value counts as true.
                    result = (0 != reply.readInt());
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
    class Default implements DownloadListener {

        @Override
        public void onProgress(int progress) throws RemoteException {
            // Do nothing
        }

        @Override
        public void onError(int reason) throws RemoteException {
            // Do nothing
        }

        @Override
        public void onComplete(String filePath) throws RemoteException {
            // Do nothing
        }

        @Override
        public boolean onStart(long totalSize, String md5Checksum) throws RemoteException {
            // Returns false from onStart; the other Default methods do nothing.
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
