/*
 * Binder interface with no methods of its own. asInterface wraps an IBinder in a proxy unless the
 * binder's local interface for the descriptor already implements it, and the proxy only hands back
 * the wrapped binder.
 */
package zalratra;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ZalraTraService extends IInterface {
    abstract class ZalraTraServiceStub extends Binder implements ZalraTraService {
        public static ZalraTraService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.huawei.zalratra.IZalraTraService");
            // A local object of another type falls back to the proxy.
            if (iin == null || !(iin instanceof ZalraTraService)) {
                return new ZalraTraServiceProxy(obj);
            }
            return (ZalraTraService) iin;
        }

        private static class ZalraTraServiceProxy implements ZalraTraService {
            private IBinder remote;

            ZalraTraServiceProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
