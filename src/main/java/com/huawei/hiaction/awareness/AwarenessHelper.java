/*
 * Keeps one process-wide binding to the awareness service in another package, and binds again
 * after the link drops. init stores the context and binds with create type 1. When the service
 * disconnects, the connection schedules a task on the shared thread pool that retries bindService
 * with create type 2, under a doubling delay, until the bound flag turns true. The bound flag is
 * written under stateLock and also directly by the connection callbacks, and it decides whether
 * unbind calls unbindService. Every bind first requires the awareness split to be installed and
 * the current user to be supported.
 */
package com.huawei.hiaction.awareness;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.ThreadPool;
import com.huawei.hiaction.common.util.UserHandler;

import java.util.Arrays;

public class AwarenessHelper {
    private static final String AWARENESS_ACTION = "com.huawei.hiai.awareness.IAwarenessService";
    private static final String AWARENESS_CLASS = "com.huawei.hiai.awareness.service.AwarenessService";
    private static final String AWARENESS_OUDIO_TRIGGER_SPLIT_NAME = "awareness";
    private static final String AWARENESS_PACKAGE = "com.huawei.hiai";
    private static final String AWARENESS_SERVICE_CREATE_TYPE = "awareness_service_create_type";
    private static final String TAG = "AwarenessHelper";
    /**
     * Volatile, so double-checked locking in getInstance never hands out a partly built instance.
     */
    private static volatile AwarenessHelper instance;
    private static final Object instanceLock = new Object();
    private static final Object stateLock = new Object();
    private volatile boolean bound = false;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogX.i(AwarenessHelper.TAG, "Awareness service connect.");
            AwarenessHelper.this.markBound();
            AwarenessHelper.this.bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogX.i(AwarenessHelper.TAG, "Awareness service disconnect.");
            // A drop schedules a retry task, and bound is cleared both there and here, so
            // rebindLoop keeps going until a later onServiceConnected sets it.
            AwarenessHelper.this.scheduleRebind();
            AwarenessHelper.this.bound = false;
        }
    };
    /**
     * Set by init and cleared by unbind. rebindLoop passes it to bindService, and when it is null
     * isPluginInstalled rejects it and nothing is bound.
     */
    private Context context = null;
    private volatile Runnable rebindTask;

    private AwarenessHelper() {
    }

    public static AwarenessHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AwarenessHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the package is found and its split names include the awareness split.
     * A null context, package manager, package info or split list, or an unknown package, gives
     * false.
     */
    public static boolean isPluginInstalled(Context context) {
        LogX.i(TAG, "checkAwarenessPluginInstalled");
        if (context == null) {
            LogX.e(TAG, "checkAwarenessPluginInstalled, context is null");
            return false;
        }
        PackageManager pkgMgr = context.getPackageManager();
        if (pkgMgr == null) {
            LogX.e(TAG, "checkAwarenessPluginInstalled, packageManager is null");
            return false;
        }
        try {
            PackageInfo packageInfo = pkgMgr.getPackageInfo(AWARENESS_PACKAGE, 0);
            if (packageInfo == null) {
                LogX.e(TAG, "checkAwarenessPluginInstalled, packageInfo is null");
                return false;
            } else if (packageInfo.splitNames == null) {
                LogX.e(TAG, "checkAwarenessPluginInstalled, packageInfo.splitNames is null");
                return false;
            } else {
                return Arrays.asList(packageInfo.splitNames).contains(AWARENESS_OUDIO_TRIGGER_SPLIT_NAME);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogX.e(TAG, "checkAwarenessPluginInstalled, NameNotFoundException: " + e.getMessage());
            return false;
        }
    }

    public void init(Context context2) {
        this.context = context2;
        bindService(context2, true);
    }

    /**
     * unbindService is called only while bound. The stored context is cleared only when the plugin
     * check passes and context2 is non-null; otherwise the old context stays.
     */
    public void unbind(Context context2) {
        if (!isPluginInstalled(context2)) {
            LogX.e(TAG, "HiAiEngine CA plugin is not installed");
        } else if (context2 != null) {
            if (this.bound) {
                try {
                    context2.unbindService(this.connection);
                } catch (IllegalArgumentException exception) {
                    LogX.e(TAG, "bind Awareness service SecurityException: " + exception);
                }
            }
            this.context = null;
        }
    }

    /**
     * init is true for the first bind from init and false for rebinds, and the value picks the
     * create type extra, 1 or 2.
     */
    public void bindService(Context context2, boolean init) {
        if (!isPluginInstalled(context2)) {
            LogX.e(TAG, "HiAiEngine CA plugin is not installed");
        } else if (!UserHandler.isUserSupported()) {
            LogX.e(TAG, "CA is not started under a sub-user");
        } else if (context2 != null) {
            Intent intent = new Intent();
            if (init) {
                intent.putExtra(AWARENESS_SERVICE_CREATE_TYPE, 1);
            } else {
                intent.putExtra(AWARENESS_SERVICE_CREATE_TYPE, 2);
            }
            // An explicit component plus the action target the one service class in the awareness
            // package.
            intent.setComponent(new ComponentName(AWARENESS_PACKAGE, AWARENESS_CLASS));
            intent.setAction(AWARENESS_ACTION);
            try {
                // The returned flag is only logged; bound changes only when onServiceConnected
                // fires.
                LogX.i(TAG, "bind Awareness service isSuccess : " + context2.bindService(intent, this.connection, Context.BIND_AUTO_CREATE));
            } catch (SecurityException exception) {
                LogX.e(TAG, "bind Awareness service SecurityException: ");
            } catch (IllegalStateException exception2) {
                LogX.e(TAG, "bind Awareness service IllegalStateException: ");
            }
        } else {
            LogX.e(TAG, "context is null, bind Awareness service fail.");
        }
    }

    private void markBound() {
        synchronized (stateLock) {
            this.bound = true;
        }
    }

    /**
     * Each disconnect submits a fresh task to the shared pool, and rebindTask holds only the
     * latest one.
     */
    private void scheduleRebind() {
        synchronized (stateLock) {
            this.bound = false;
            this.rebindTask = new Runnable() {
                @Override
                public void run() {
                    AwarenessHelper.this.rebindLoop();
                }
            };
            ThreadPool.getThreadPool().execute(this.rebindTask);
        }
    }

    // Retries binding with a doubling delay, giving up after 20 attempts.
    private void rebindLoop() {
        // The loop sleeps 1, 2, 4 and more seconds before each attempt, so the 20th try waits 2^19
        // = 524288 seconds, 1048575 seconds in all. interval * 1000 peaks at 524288000, which
        // still fits in an int.
        int interval = 1;
        int runCount = 0;
        try {
            while (!this.bound) {
                // After 20 attempts the flag is set through markBound, which ends this loop even
                // though no connection arrived.
                if (runCount == 20) {
                    LogX.i(TAG, "rebind failed, sRunCount == RUN_TOTAL_COUNT");
                    markBound();
                    return;
                }
                try {
                    LogX.i(TAG, "rebind, sRunCount == " + runCount);
                    Thread.sleep(interval * 1000);
                    bindService(this.context, false);
                    interval *= 2;
                    runCount++;
                } catch (InterruptedException e) {
                    LogX.e(TAG, "run(): interrupt startWork thread sleeping");
                    return;
                }
            }
        } catch (IllegalArgumentException e2) {
            LogX.e(TAG, "startRebindTimer failed : IllegalArgumentException.");
        } catch (IllegalStateException e3) {
            LogX.e(TAG, "startRebindTimer failed : IllegalStateException.");
        }
    }
}
