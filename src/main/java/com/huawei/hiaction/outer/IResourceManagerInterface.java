/*
 * Carries a resource API across Binder in eleven calls: a per-type flag, register, delete, update
 * and two query calls, a base-URL lookup, a version query, and three calls that take listener
 * binders. Eight calls are synchronous: Proxy blocks on transact, then reads an exception marker
 * and the result from a reply parcel. queryVersion, download and setDownloadListener are one-way
 * and return nothing to the caller; anything sent back must travel through the passed
 * ResourceCallback or DownloadListener binder. Stub.onTransact dispatches on the transaction code,
 * checks the interface token and decodes arguments in the order Proxy wrote them. When transact
 * reports false, a static default implementation set through setDefaultImpl takes the call.
 */
package com.huawei.hiaction.outer;

import android.content.ContentValues;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResourceManagerInterface extends IInterface {
    String DESCRIPTOR = "com.huawei.hiaction.outer.IResourceManagerInterface";

    void download(String url, DownloadListener listener) throws RemoteException;

    boolean deleteRes(String json) throws RemoteException;

    String getServerBaseUrl() throws RemoteException;

    boolean getTypeEnable(int type) throws RemoteException;

    boolean isDownloading(long id) throws RemoteException;

    String queryByPackage(String packageName) throws RemoteException;

    String queryRes(String json) throws RemoteException;

    void queryVersion(String packageName, ResourceCallback callback) throws RemoteException;

    boolean registerRes(ContentValues contentValues) throws RemoteException;

    void setDownloadListener(long id, DownloadListener listener) throws RemoteException;

    boolean updateRes(ContentValues contentValues) throws RemoteException;

    /**
     * A fallback with no behaviour. Boolean calls return false, string calls return null, void
     * calls do nothing, and asBinder returns null.
     */
    public static class Default implements IResourceManagerInterface {
        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public boolean getTypeEnable(int type) throws RemoteException {
            return false;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public boolean registerRes(ContentValues contentValues) throws RemoteException {
            return false;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public boolean deleteRes(String json) throws RemoteException {
            return false;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public boolean updateRes(ContentValues contentValues) throws RemoteException {
            return false;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public String queryRes(String json) throws RemoteException {
            return null;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public String queryByPackage(String json) throws RemoteException {
            return null;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public String getServerBaseUrl() throws RemoteException {
            return null;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public void queryVersion(String packageName, ResourceCallback callback) throws RemoteException {
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public void download(String url, DownloadListener listener) throws RemoteException {
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public boolean isDownloading(long id) throws RemoteException {
            return false;
        }

        @Override // com.huawei.hiaction.outer.IResourceManagerInterface
        public void setDownloadListener(long id, DownloadListener listener) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IResourceManagerInterface {
        /**
         * Codes 1 to 11 pair each Proxy call with one switch case in onTransact. Both processes
         * must agree on every number. Any other code reaches the default case and
         * Binder.onTransact.
         */
        static final int TRANSACTION_deleteRes = 3;
        static final int TRANSACTION_download = 9;
        static final int TRANSACTION_getServerBaseUrl = 7;
        static final int TRANSACTION_getTypeEnable = 1;
        static final int TRANSACTION_isDownloading = 10;
        static final int TRANSACTION_queryByPackage = 6;
        static final int TRANSACTION_queryRes = 5;
        static final int TRANSACTION_queryVersion = 8;
        static final int TRANSACTION_registerRes = 2;
        static final int TRANSACTION_setDownloadListener = 11;
        static final int TRANSACTION_updateRes = 4;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the local Stub when queryLocalInterface finds
         * one attached in this process. Otherwise wraps the binder in a new Proxy that parcels
         * every call.
         */
        public static IResourceManagerInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn == null || !(iIn instanceof IResourceManagerInterface)) {
                return new Proxy(obj);
            }
            return (IResourceManagerInterface) iIn;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is Binder's descriptor query and is answered with DESCRIPTOR.
            // Every other code goes through the switch.
            if (code != INTERFACE_TRANSACTION) {
                // _arg0 is shared by the registerRes and updateRes cases. It stays null when the
                // sender wrote a 0 marker, so both methods can receive null.
                ContentValues _arg0 = null;
                switch (code) {
                    case TRANSACTION_getTypeEnable:
                        // enforceInterface reads the token Proxy wrote first and throws if it is
                        // not DESCRIPTOR, so no argument is read for a mismatched caller.
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result = getTypeEnable(data.readInt());
                        // The no-exception marker must come before the result, because Proxy calls
                        // readException before it reads the int. Booleans travel as 1 or 0.
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    case TRANSACTION_registerRes:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the marker that Proxy writes ahead of the values. A value of 1
                        // means ContentValues.CREATOR must rebuild the values that follow; 0 means
                        // nothing else follows.
                        if (data.readInt() != 0) {
                            _arg0 = ContentValues.CREATOR.createFromParcel(data);
                        }
                        boolean _result2 = registerRes(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result2 ? 1 : 0);
                        return true;
                    case TRANSACTION_deleteRes:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result3 = deleteRes(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result3 ? 1 : 0);
                        return true;
                    case TRANSACTION_updateRes:
                        data.enforceInterface(DESCRIPTOR);
                        // Decoded exactly like registerRes, so the two cases must stay in step
                        // with the single marker layout that Proxy uses for both.
                        if (data.readInt() != 0) {
                            _arg0 = ContentValues.CREATOR.createFromParcel(data);
                        }
                        boolean _result4 = updateRes(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result4 ? 1 : 0);
                        return true;
                    case TRANSACTION_queryRes:
                        data.enforceInterface(DESCRIPTOR);
                        String _result5 = queryRes(data.readString());
                        reply.writeNoException();
                        // writeString also carries a null result, which readString in Proxy
                        // returns as null.
                        reply.writeString(_result5);
                        return true;
                    case TRANSACTION_queryByPackage:
                        data.enforceInterface(DESCRIPTOR);
                        String _result6 = queryByPackage(data.readString());
                        reply.writeNoException();
                        reply.writeString(_result6);
                        return true;
                    case TRANSACTION_getServerBaseUrl:
                        data.enforceInterface(DESCRIPTOR);
                        // Takes no arguments, so only the token is checked before the call.
                        String _result7 = getServerBaseUrl();
                        reply.writeNoException();
                        reply.writeString(_result7);
                        return true;
                    case TRANSACTION_queryVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // A one-way case: nothing goes into reply, which matches the null reply
                        // parcel Proxy passes. The package name is read before the callback
                        // binder, the order Proxy writes them.
                        queryVersion(data.readString(), ResourceCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_download:
                        data.enforceInterface(DESCRIPTOR);
                        // Same one-way shape as queryVersion, with the url read before the
                        // listener binder.
                        download(data.readString(), DownloadListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_isDownloading:
                        data.enforceInterface(DESCRIPTOR);
                        // The id is read as a long to match Proxy's writeLong. Both sides must use
                        // the same width, or the remaining bytes are misread.
                        boolean _result8 = isDownloading(data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result8 ? 1 : 0);
                        return true;
                    case TRANSACTION_setDownloadListener:
                        data.enforceInterface(DESCRIPTOR);
                        // One-way, so no reply is written. The id is read before the listener
                        // binder.
                        setDownloadListener(data.readLong(), DownloadListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    // Codes this interface does not define are passed to Binder.onTransact.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IResourceManagerInterface {
            /**
             * Static, so one fallback is shared by every Proxy of this interface. It stays null
             * until setDefaultImpl succeeds.
             */
            public static IResourceManagerInterface sDefaultImpl;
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

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public boolean getTypeEnable(int type) throws RemoteException {
                // Both parcels come from the Parcel pool and are returned in finally, even when
                // readException throws. Neither may be used after the method ends.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    // Flags of 0 make this a blocking call that fills reply. The call is rerouted
                    // only when transact returns false and a default is set; in every other case
                    // the reply is read.
                    if (!this.mRemote.transact(TRANSACTION_getTypeEnable, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTypeEnable(type);
                    }
                    // Rethrows any exception the service side wrote into reply, before the result
                    // is read.
                    reply.readException();
                    // Any nonzero int counts as true. The Stub writes 1 for true and 0 for false,
                    // so _result keeps its false start value only when 0 arrives.
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public boolean registerRes(ContentValues configContentValues) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The marker before the values lets null be sent. A null argument writes only
                    // 0; otherwise 1 is written, followed by the values' own parcel form.
                    if (configContentValues != null) {
                        data.writeInt(1);
                        configContentValues.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_registerRes, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default receives the caller's ContentValues object itself, not one
                        // decoded from the parcel.
                        return Stub.getDefaultImpl().registerRes(configContentValues);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public boolean deleteRes(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // json is sent through writeString, so a null argument arrives at the Stub as
                    // null.
                    data.writeString(json);
                    if (!this.mRemote.transact(TRANSACTION_deleteRes, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deleteRes(json);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public boolean updateRes(ContentValues configContentValues) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Uses the same marker layout as registerRes but under code 4, so the Stub
                    // decodes it through the shared _arg0 path.
                    if (configContentValues != null) {
                        data.writeInt(1);
                        configContentValues.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_updateRes, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateRes(configContentValues);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public String queryRes(String resJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(resJson);
                    // The test is inverted compared with the boolean calls. The reply is read when
                    // transact succeeded or no default exists; only a false transact with a
                    // default set goes to the default.
                    if (this.mRemote.transact(TRANSACTION_queryRes, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().queryRes(resJson);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public String queryByPackage(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // Same control flow as queryRes, with the package name as the only argument.
                    if (this.mRemote.transact(TRANSACTION_queryByPackage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().queryByPackage(packageName);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public String getServerBaseUrl() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes only the interface token, which matches the argument-free case in
                    // onTransact.
                    if (this.mRemote.transact(TRANSACTION_getServerBaseUrl, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getServerBaseUrl();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public void queryVersion(String packageName, ResourceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // A null callback is written as a null binder. A non-null one is sent as its
                    // binder, which onTransact turns back into a ResourceCallback through
                    // ResourceCallback.Stub.asInterface.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // FLAG_ONEWAY sends this one-way with no reply parcel. The method returns once the
                    // call is queued, and the version can only come back through callback.
                    if (!this.mRemote.transact(TRANSACTION_queryVersion, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().queryVersion(packageName, callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public void download(String url, DownloadListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // One-way like queryVersion. The method returns without waiting, so anything
                    // the service sends back can only arrive through listener.
                    if (!this.mRemote.transact(TRANSACTION_download, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().download(url, listener);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public boolean isDownloading(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeLong pairs with readLong in onTransact. An id such as 5000000000 needs
                    // more than 32 bits and would not survive if either side used int.
                    data.writeLong(id);
                    if (!this.mRemote.transact(TRANSACTION_isDownloading, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isDownloading(id);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hiaction.outer.IResourceManagerInterface
            public void setDownloadListener(long id, DownloadListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(id);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Also one-way: the method returns once transact does, with nothing read back
                    // about the listener.
                    if (!this.mRemote.transact(TRANSACTION_setDownloadListener, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setDownloadListener(id, listener);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Throws whenever a default already exists, even if the new argument is null. If none is
         * set, a null argument returns false and leaves the field unset.
         */
        public static boolean setDefaultImpl(IResourceManagerInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * Returns the shared fallback, or null when none has been set. Each Proxy method checks it
         * whenever its transact reports false.
         */
        public static IResourceManagerInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
