/*
 * Runs one background looper thread, started when the class loads, that receives resource-update
 * broadcasts and fans them out to callbacks registered per identity. initial() stores the
 * application context, registers an in-process receiver and a permission-guarded global receiver,
 * and starts TouchPolicyManager; doFinalize() removes both receivers and clears the context. A
 * receiver turns a matching intent into a handler message, and the handler uses the intent's
 * "package" extra as the identity whose callbacks it calls. The static identity map is guarded by
 * callbackLock, while initial() and doFinalize() change the context and receiver fields under
 * lifecycleLock.
 */
package com.huawei.hiaction.central.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.central.configuration.touchpolicy.TouchPolicyManager;
import com.huawei.hiaction.common.api.IConfigurationCallback;
import com.huawei.hiaction.common.util.LogX;

import java.util.ArrayList;
import java.util.List;

public final class ConfigurationThread extends HandlerThread {
    private static final String TAG = "ConfigurationThread";

    /**
     * Maps an identity to its callbacks in registration order; each list holds a given callback at
     * most once and is only read or changed under callbackLock.
     */
    private static ArrayMap<String, List<IConfigurationCallback>> identityCallbacks = new ArrayMap<>();
    private static final Object callbackLock = new Object();

    private static ConfigurationThread instance = null;

    /**
     * Set by initial() and cleared by doFinalize(); while it is null the handler drops every
     * message and no receiver can be registered.
     */
    private Context context = null;

    /**
     * Created on first need by getHandler() or registerReceivers(), bound to this thread's looper
     * either way, so every message runs on this thread.
     */
    private ConfigurationHandler handler = null;

    private ConfigurationLocalReceiver localReceiver = null;
    private ConfigurationOuterReceiver outerReceiver = null;
    private LocalBroadcastManager localBroadcastManager = null;
    private static final Object lifecycleLock = new Object();

    static {
        // Started in the static initializer, so getLooper() and getHandler() work as soon as the
        // class is loaded.
        instance = new ConfigurationThread("ConfigurationThread");
        instance.start();
    }

    private ConfigurationThread(String threadName) {
        super(threadName);
    }

    /**
     * Configuration handler
     *
     */
    final class ConfigurationHandler extends Handler {
        ConfigurationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null context means initial() has not run yet or doFinalize() already has, so any
            // message queued in that window is lost.
            if (context == null) {
                LogX.e(TAG, "Context is NULL!");
                return;
            }
            if (msg == null) {
                LogX.e(TAG, "message is NULL!");
                return;
            }

            int what = msg.what;
            Object message = msg.obj;
            if (!(message instanceof Intent)) {
                LogX.e(TAG, "msg is not intent!");
                return;
            }

            Intent intent = (Intent) message;
            if (intent == null) {
                LogX.e(TAG, "Intent is NULL!");
                return;
            }
            // Only code 1001 leads to a dispatch, and the intent's "package" extra picks which
            // identity's callbacks are called.
            if (1001 == what) {
                dispatchResChange(logDestPackage(intent), intent);
                return;
            }
        }
    }

    /**
     * Returns the "package" extra, which is null when the extra is absent; the initial "" is
     * returned only if reading the extra throws.
     */
    private String logDestPackage(@NonNull Intent intent) {
        String destPackage = "";
        try {
            destPackage = intent.getStringExtra("package");
        } catch (Exception ex) {
            LogX.e(TAG, "intent getStringExtra exception");
        }
        LogX.d(TAG, "destPackage configration:" + destPackage);
        return destPackage;
    }

    /**
     * Hands the update to every callback registered under the identity, iterating a copy taken
     * under callbackLock so that callbacks run outside it.
     */
    private void dispatchResChange(String identity, Intent intent) {
        List<IConfigurationCallback> callbacks;
        synchronized (callbackLock) {
            // An identity with no registrations copies an empty list, so no callback is called.
            callbacks = new ArrayList<>(identityCallbacks.getOrDefault(identity, new ArrayList<>()));
        }
        for (IConfigurationCallback callback : callbacks) {
            // Callbacks run on this handler thread, so a slow callback delays every later message.
            callback.onResChange(context, intent);
        }
    }

    private void registerReceivers() {
        if (context == null) {
            LogX.e(TAG, "mContext is null, can't register registerBroadcastManager.");
            return;
        }
        // 进程内广播
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        localReceiver = new ConfigurationLocalReceiver();
        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction("com.huawei.hiaction.rulemanager.RESOURCE_UPDATE");
        // This receiver only sees broadcasts sent through LocalBroadcastManager within this
        // process.
        localBroadcastManager.registerReceiver(localReceiver, intentFilterLocal);

        // 动态注册
        if (handler == null) {
            // The handler must exist before the global registration below so that the receiver's
            // onReceive is scheduled on this thread; instance.getLooper() is this thread's own
            // looper.
            handler = new ConfigurationHandler(instance.getLooper());
        }
        IntentFilter intentFilterOuter = new IntentFilter();
        intentFilterOuter.addAction("com.huawei.hiaction.RESOURCE_QuickUpdate");
        outerReceiver = new ConfigurationOuterReceiver();
        // Only senders holding com.android.permission.system_manager_interface can deliver to this
        // receiver.
        context.registerReceiver(outerReceiver, intentFilterOuter,
                                 "com.android.permission.system_manager_interface", handler);
    }

    private void checkResourceReceiver() {
        if (context == null) {
            LogX.e(TAG, "mContext is null, can't register ResourceUpdateReceiver.");
            return;
        }
    }

    public static ConfigurationThread getInstance() {
        return instance;
    }

    private void checkUnregisterResourceReceiver() {
        if (context == null) {
            LogX.e(TAG, "mContext is null, can't unregister ResourceUpdateReceiver.");
            return;
        }
    }

    /**
     * Package-private for the two receivers; getLooper() blocks until the looper is prepared,
     * which the start in the static initializer makes happen.
     */
    ConfigurationHandler getHandler() {
        if (handler == null) {
            handler = new ConfigurationHandler(getLooper());
        }
        return handler;
    }

    /**
     * ConfigrationThread doFinalize
     */
    public void doFinalize() {
        LogX.i(TAG, "ConfigrationThread is finalizing now.");
        // Each unregister has its own null check, so a second call, or one made before initial(),
        // skips it.
        synchronized (lifecycleLock) {
            if (localBroadcastManager != null && localReceiver != null) {
                localBroadcastManager.unregisterReceiver(localReceiver);
                localReceiver = null;
            }
            if (context != null && outerReceiver != null) {
                context.unregisterReceiver(outerReceiver);
                outerReceiver = null;
            }
            checkUnregisterResourceReceiver();
            // Clearing the context lets a later initial() register the receivers again, while
            // TouchPolicyManager keeps its own static context and so ignores a repeat init.
            context = null;
        }
    }

    /**
     * registerConfigurationCallback
     *
     * @param identity identity
     * @param callback callback
     */
    public void registerIdentity(String identity, IConfigurationCallback callback) {
        if (callback == null) {
            LogX.i(TAG, "callback is null, registerIdentity ignore it.");
            return;
        }
        LogX.i(TAG, "registerIdentity identity : " + identity + ";");
        // The list for an identity is created on first use and a callback already in it is not
        // added again, so registering twice still yields one call per dispatch.
        synchronized (callbackLock) {
            List<IConfigurationCallback> callbacks = identityCallbacks.get(identity);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                identityCallbacks.put(identity, callbacks);
            }
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * unregisterConfigurationCallback
     *
     * @param identity identity
     * @param callback callback
     */
    public void unregisterIdentity(String identity, IConfigurationCallback callback) {
        if (callback == null) {
            LogX.i(TAG, "callback is null, unregisterIdentity ignore it.");
            return;
        }
        LogX.i(TAG, "unregisterIdentity identity : " + identity + ";");
        synchronized (callbackLock) {
            List<IConfigurationCallback> callbacks = identityCallbacks.get(identity);
            // An unknown identity is ignored; a list emptied by removal stays in the map.
            if (callbacks != null) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * ConfigrationThread initialize
     */
    public void initial(Context con) {
        synchronized (lifecycleLock) {
            // Setup runs only for a non-null context while none is stored, so repeat calls are
            // ignored until doFinalize(); it also starts TouchPolicyManager with the stored
            // context.
            if (con != null && context == null) {
                LogX.i(TAG, "ConfigrationThread is initializing now.");
                // The application context is kept, not the caller's, because it lives as long as
                // the process.
                context = con.getApplicationContext();
                // 监听资源更新广播(进程内广播和outer广播）
                registerReceivers();
                checkResourceReceiver();

                // touch策略配置变更
                TouchPolicyManager.getInstance().init(context);
            }
        }
    }
}
