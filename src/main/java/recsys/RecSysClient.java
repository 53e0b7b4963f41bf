/*
 * Singleton client that binds to the recommendation engine by action and package, using the
 * context given through setContext. When the connection arrives, the binder is wrapped as the
 * service interface and the callback stub is registered under this app's package name. Disconnect
 * and unbind both unregister it and drop the service reference. connectionLock guards the two
 * connection callbacks, and readyQueue receives true after each connect that found both a service
 * and a context.
 */
package recsys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiaction.common.util.LogX;
import com.huawei.recsys.aidl.HwObjectContainer;
import com.huawei.recsys.aidl.RecSysService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide client for the recommendation service. It registers a callback on connect and
 * unregisters it on disconnect or unbind.
 */
public class RecSysClient {
    private static final Object connectionLock = new Object();
    private static volatile RecSysClient instance;
    private static final Object instanceLock = new Object();
    /**
     * The engine's result callbacks only log; no result data is kept.
     */
    private com.huawei.recsys.aidl.RecSysCallback.RecSysCallbackStub callback = new com.huawei.recsys.aidl.RecSysCallback.RecSysCallbackStub() {
        @Override
        public void onConfigResult(int statusCode, String errorMsg) throws RemoteException {
            LogX.e("RecSysClient", "onConfigResult");
        }

        @Override
        public void onRecResult(HwObjectContainer hObject) throws RemoteException {
            LogX.e("RecSysClient", "onRecResult resCode:");
        }
    };
    private boolean connected;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The lock keeps connect and disconnect from interleaving their updates to service.
            synchronized (RecSysClient.connectionLock) {
                RecSysClient.this.service = RecSysService.RecSysServiceStub.asInterface(service);
                LogX.i("RecSysClient", "onServiceConnected");
                registerCallback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (RecSysClient.connectionLock) {
                RecSysClient.this.connected = false;
                // Unregistering needs both the old service and a context for the package name; if
                // either is missing, only a warning is logged.
                if (!(RecSysClient.this.service == null || RecSysClient.this.context == null)) {
                    try {
                        RecSysClient.this.service.unregisterCallback(RecSysClient.this.callback, RecSysClient.this.context.getPackageName());
                    } catch (RemoteException e) {
                        LogX.e("RecSysClient", "onServiceDisconnected, RemoteException");
                    }
                } else {
                    LogX.w("RecSysClient", "onServiceDisconnected mRequestWeather is null");
                }
                // Cleared after unregistering, so a later unbind skips the remote call.
                RecSysClient.this.service = null;
                LogX.i("RecSysClient", "onServiceDisconnected");
            }
        }

        private void registerCallback() {
            // A context cleared by unbind stops registration even when the binder arrives.
            if (!(RecSysClient.this.service == null || RecSysClient.this.context == null)) {
                try {
                    RecSysClient.this.service.registerCallback(RecSysClient.this.callback, RecSysClient.this.context.getPackageName());
                } catch (RemoteException e) {
                    LogX.e("RecSysClient", "onServiceConnected, RemoteException");
                }
                LogX.d("RecSysClient", "onServiceConnected is registerCallBack ok");
                // true is offered even when registerCallback threw, so the queue entry marks a
                // connect, not a successful registration.
                RecSysClient.this.readyQueue.offer(true);
                return;
            }
            LogX.w("RecSysClient", "onServiceConnected mRequestWeather is null");
        }
    };
    private volatile Context context;
    /**
     * Unbounded, so offer never blocks or fails here.
     */
    private BlockingQueue<Boolean> readyQueue = new LinkedBlockingQueue<>();
    private volatile RecSysService service;

    private RecSysClient() {
    }

    /**
     * Double-checked locking on the volatile instance field builds one client per process.
     */
    public static RecSysClient getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new RecSysClient();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context2) {
        // A null context is rejected, and the one set earlier is kept.
        if (context2 == null) {
            LogX.e("RecSysClient", "context is null!");
        } else {
            this.context = context2;
        }
    }

    /**
     * Does nothing without a context. Binding is asynchronous, so service stays null until
     * onServiceConnected runs.
     */
    public void bind() {
        if (this.context == null) {
            return;
        }
        try {
            LogX.i("RecSysClient", "startRecService begin!");
            Intent intent = new Intent();
            intent.setAction("com.huawei.recsys.action.THIRD_REQUEST_ENGINE");
            intent.setPackage("com.huawei.recsys");
            // The success log follows any return from bindService, true or false.
            this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            LogX.i("RecSysClient", "startRecService success!");
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
            LogX.e("RecSysClient", "getServiceConnect fail!" + e.toString());
        }
    }

    public void unbind() {
        // The callback registered on connect is removed first, as on disconnect.
        if (!(this.service == null || this.context == null)) {
            try {
                this.service.unregisterCallback(this.callback, this.context.getPackageName());
            } catch (RemoteException e) {
                LogX.e("RecSysClient", "unbind, RemoteException");
            }
        }
        try {
            // connection is set at construction, so only a null context skips this. Unbinding a
            // connection that was never bound throws IllegalArgumentException, which is caught
            // below.
            if (!(this.connection == null || this.context == null)) {
                this.context.unbindService(this.connection);
            }
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
            LogX.e("RecSysClient", "release exception");
        }
        // Both fields are cleared, so bind() needs a new setContext call before it binds again.
        this.service = null;
        this.context = null;
    }
}
