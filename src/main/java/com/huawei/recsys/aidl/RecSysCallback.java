/*
 * Declares the two results the recommendation service sends back to a client, and a stub that
 * decodes incoming transactions into those calls. Transaction code 1 carries a status code and a
 * message. Code 2 carries a presence flag followed by an optional HwObjectContainer.
 */
package com.huawei.recsys.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the recommendation service answers a registered client.
 */
public interface RecSysCallback extends IInterface {
    void onConfigResult(int statusCode, String errorMsg) throws RemoteException;

    void onRecResult(HwObjectContainer hObject) throws RemoteException;

    abstract class RecSysCallbackStub extends Binder implements RecSysCallback {
        private static final String DESCRIPTOR = "com.huawei.recsys.aidl.RecSysCallback";

        public RecSysCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onConfigResult(data.readInt(), data.readString());
                    break;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // A zero flag means no container was sent, so onRecResult receives null and
                    // nothing more is read from the parcel.
                    onRecResult(data.readInt() != 0 ? HwObjectContainer.CREATOR.createFromParcel(data) : null);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only for a handled code; unknown codes return the superclass's answer
            // without writing a reply.
            reply.writeNoException();
            return true;
        }
    }
}
