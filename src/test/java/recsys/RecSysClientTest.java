/*
 * Drives RecSysClient against a fake recommendation service: the shadow application routes a bind
 * for the service's action and package to a local Binder, which records each transaction's code
 * and string and keeps the callback binder it was sent. After binding and running the main looper,
 * the test expects one call with code 1, then acts as the service by calling through the captured
 * callback and checks the client's log. Finally it fires a disconnect and expects a call with code
 * 2 that carries the same callback.
 */
package recsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * RecSysClient registers its callback with the recommendation service on connect and unregisters
 * it on disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class RecSysClientTest {
    @Test
    public void connectRegistersAndDisconnectUnregistersTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        List<IBinder> callbacks = new ArrayList<>();
        // the recommendation service of another app, reached through its binder
        Binder recommendation = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface fails the transaction when the client wrote a different
                // descriptor, so a wrong token is never recorded.
                data.enforceInterface("com.huawei.recsys.aidl.RecSysService");
                // The reads set the order the client must write in: callback binder first, then
                // the string.
                callbacks.add(data.readStrongBinder());
                calls.add(code + " " + data.readString());
                reply.writeNoException();
                return true;
            }
        };
        ComponentName name = new ComponentName("com.huawei.recsys", "com.huawei.recsys.RecService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(
                "com.huawei.recsys.action.THIRD_REQUEST_ENGINE").setPackage("com.huawei.recsys"), name, recommendation);

        RecSysClient client = RecSysClient.getInstance();
        client.setContext(app);
        client.bind();
        // Idling the main looper runs the queued onServiceConnected, so the client's code-1 call
        // happens before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1 com.huawei.hiaction"), calls);
        // the service answers through the registered callback
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.huawei.recsys.aidl.RecSysCallback");
        data.writeInt(0);
        data.writeString("ok");
        // Writes the callback's token, an int 0 and "ok" in the order the callback reads them.
        // Transaction code 1 is the one the test expects to produce the onConfigResult log.
        assertTrue(callbacks.get(0).transact(1, data, reply, 0));
        // readException rethrows any exception the callback wrote into the reply, so a failure
        // inside the client surfaces here.
        reply.readException();
        assertTrue(ShadowLog.getLogsForTag("HiAction_2.1.2_RecSysClient").stream()
                .anyMatch(log -> "onConfigResult".equals(log.msg)));
        // The disconnect is invoked directly on the first recorded connection, which is the
        // client's only bind here.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(name);
        assertEquals(List.of("1 com.huawei.hiaction", "2 com.huawei.hiaction"), calls);
        assertEquals(callbacks.get(0), callbacks.get(1));
        client.unbind();
    }
}
