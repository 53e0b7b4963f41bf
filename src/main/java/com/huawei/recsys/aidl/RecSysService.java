/*
 * Defines how a client registers and unregisters a RecSysCallback with the recommendation service
 * under its package name, and supplies the client-side plumbing. asInterface turns a binder into a
 * RecSysService, and the proxy marshals each call into one transaction. Both calls share the same
 * layout and differ only in the code: 1 for register, 2 for unregister.
 */
package com.huawei.recsys.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the recommendation service: a client registers and unregisters its result
 * callback under its package name.
 */
public interface RecSysService extends IInterface {
    void registerCallback(RecSysCallback callback, String packageName) throws RemoteException;

    void unregisterCallback(RecSysCallback callback, String packageName) throws RemoteException;

    abstract class RecSysServiceStub extends Binder implements RecSysService {
        private static final String DESCRIPTOR = "com.huawei.recsys.aidl.RecSysService";

        public static RecSysService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // An implementation in the same process is returned as is; anything else is wrapped in
            // a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof RecSysService)) {
                // A binder whose local interface is of another type is wrapped too, so a non-null
                // binder always yields a RecSysService.
                return new RecSysServiceProxy(obj);
            }
            return (RecSysService) iin;
        }

        private static class RecSysServiceProxy implements RecSysService {
            private IBinder remote;

            RecSysServiceProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerCallback(RecSysCallback callback, String packageName) throws RemoteException {
                transact(1, callback, packageName);
            }

            @Override
            public void unregisterCallback(RecSysCallback callback, String packageName) throws RemoteException {
                transact(2, callback, packageName);
            }

            /**
             * Writes the interface token, the callback's binder (null when no callback is given)
             * and the package name, in that order, then sends them synchronously. readException
             * rethrows any exception the remote side reported.
             */
            private void transact(int code, RecSysCallback callback, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeString(packageName);
                    this.remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
