/*
 * Binder interface that sends a map of decision data plus a callback to a remote service.
 * asInterface returns the local implementation when the binder lives in this process, and
 * otherwise wraps the binder in a proxy that marshals each submit call into transaction code 1.
 */
package decision;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface Decision extends IInterface {
    void submit(Map decision, DecisionCallback callback) throws RemoteException;

    abstract class DecisionStub extends Binder implements Decision {
        public static Decision getDefaultImpl() {
            return DecisionProxy.defaultImpl;
        }

        public static Decision asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The descriptor must match on both ends; submit writes the same string as its
            // interface token.
            IInterface iin = obj.queryLocalInterface("com.huawei.common.service.IDecision");
            if (iin == null || !(iin instanceof Decision)) {
                return new DecisionProxy(obj);
            }
            return (Decision) iin;
        }

        private static class DecisionProxy implements Decision {
            public static Decision defaultImpl;
            private IBinder remote;

            DecisionProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void submit(Map decision, DecisionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.common.service.IDecision");
                    _data.writeMap(decision);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // If transact returns false and a default implementation is set, the call goes
                    // there. Otherwise readException rethrows any exception the remote side wrote
                    // into the reply.
                    if (this.remote.transact(1, _data, _reply, 0) || DecisionStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        DecisionStub.getDefaultImpl().submit(decision, callback);
                    }
                } finally {
                    // Both parcels come from the pool and go back in finally, even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
