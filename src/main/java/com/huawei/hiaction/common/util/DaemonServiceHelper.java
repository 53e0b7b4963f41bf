/*
 * Keeps one service of another package bound and rebinds it after the link drops.
 * bindDaemonService() binds with a boot marker. When the link is lost, onServiceDisconnected hands
 * startRebindTimer to the thread pool, which retries with an exception marker and growing waits.
 * This goes on until a connection arrives, the tries run out, or unbindDaemonService clears
 * mIsBound. mIsConnected and mIsBound are volatile because the retry thread reads what the binder
 * callbacks and callers write.
 */
package com.huawei.hiaction.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DaemonServiceHelper {
    private static final String TAG = "DaemonServiceHelper";

    private static final String SERVICE_CREATE_TYPE = "service_create_type";

    private static final int SYSTEM_BOOT_CREATE = 1;

    private static final int SERVICE_EXP_RESTART = 2;

    private static final int MILLI_SEC = 1000;

    private static final int WAIT_TIME = 1;

    private static final int RUN_TOTAL_COUNT = 20;

    /**
     * Holds the last retry task handed to the thread pool; it is written under TIMER_LOCK.
     */
    private volatile Runnable mStartRebindRunnable;

    private final Object TIMER_LOCK = new Object();

    private Context mContext = null;

    private String mPackageName;

    private String mServiceName;

    /**
     * 当前service连接情况
     */
    private volatile boolean mIsConnected = false;

    /**
     * Set once a bind succeeds and cleared by unbind, so a binding that has not connected yet, or
     * is waiting for a rebind, is still released.
     */
    private volatile boolean mIsBound = false;

    public DaemonServiceHelper(String packageName, String serviceName) {
        mPackageName = packageName;
        mServiceName = serviceName;
        mContext = EnvironmentUtil.getAppContext();
    }

    /**
     * Marks the link as down and starts a retry loop on the thread pool. A second disconnect while
     * an earlier loop is still sleeping starts another loop beside it.
     */
    private void checkRebind() {
        synchronized (TIMER_LOCK) {
            mIsConnected = false;
            mStartRebindRunnable = () -> startRebindTimer();
            ThreadPool.getThreadPool().execute(mStartRebindRunnable);
        }
    }

    /**
     * Retries bindDaemonService(false) up to 20 times, waiting 1 s before the first try and
     * doubling each time (1, 2, 4 … s), until onServiceConnected sets mIsConnected or unbind
     * releases the binding. Interruption ends the loop with no further tries.
     */
    private void startRebindTimer() {
        // 目前时间单位 s
        int sleepMillis = WAIT_TIME;
        try {
            int sRunCount = 0;
            while (!mIsConnected) {
                // The waits before the 20 tries add up to 1 + 2 + … + 524288 = 1048575 s. The last
                // one, 524288 × 1000 ms, still fits in an int.
                if (sRunCount == RUN_TOTAL_COUNT) {
                    LogX.i(TAG, "rebind failed, sRunCount == RUN_TOTAL_COUNT");
                    stopReBindTimer();
                    return;
                }
                try {
                    LogX.i(TAG, "rebind, sRunCount == " + sRunCount);
                    Thread.sleep(sleepMillis * MILLI_SEC);
                    // Checked after every sleep, so an unbind made during the wait ends the loop
                    // without another bind.
                    if (!mIsBound) {
                        return;
                    }
                    bindDaemonService(false);
                    // 规则：每次连接失败之后2倍时长
                    sleepMillis *= 2;
                    sRunCount += 1;
                } catch (InterruptedException ex) {
                    System.out.println("run(): interrupt startWork thread sleeping");
                    return;
                }
            }
        } catch (IllegalArgumentException ex) {
            LogX.e(TAG, "startRebindTimer failed : IllegalArgumentException.");
        } catch (IllegalStateException ex) {
            LogX.e(TAG, "startRebindTimer failed : IllegalStateException.");
        }

    }

    /**
     * Sets mIsConnected under TIMER_LOCK. It is reached from onServiceConnected and from the retry
     * loop when its tries run out.
     */
    private void stopReBindTimer() {
        synchronized (TIMER_LOCK) {
            mIsConnected = true;
        }
    }

    /**
     * The binder callbacks for this binding. This same object is passed to unbindService, which
     * releases only the binding made with it.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogX.i(TAG, mPackageName + "-" + mServiceName + " connect.");
            mIsConnected = true;
            stopReBindTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogX.i(TAG, mPackageName + "-" + mServiceName + " disconnect.");
            mIsConnected = false;
            checkRebind();
        }
    };

    /**
     * 绑定service
     */
    public void bindDaemonService() {
        bindDaemonService(true);
    }

    /**
     * 解绑定service
     */
    public void unbindDaemonService() {
        if (mContext == null) {
            LogX.i(TAG, "context is null, unbind Service fail");
            return;
        }
        // Unbinds while a bind is held, connected or not, which also ends the retry loop.
        if (mIsBound) {
            // Cleared before unbinding, so a retry loop waking from sleep stops even if
            // unbindService throws.
            mIsBound = false;
            try {
                mContext.unbindService(mServiceConnection);
                LogX.e(TAG, "unbind " + mPackageName + "-" + mServiceName + " success!");
            } catch (IllegalArgumentException ex) {
                LogX.e(TAG, "unbindService SecurityException:" + ex.getMessage());
            }
        }
    }

    /**
     * Builds an explicit intent for the stored component and binds with BIND_AUTO_CREATE, so the
     * system creates the service if it is not running. The extra service_create_type is 1 for the
     * first bind and 2 for a retry, and the service can read it. Nothing happens without a context
     * or when UserHandler.isUserSupported is false. A refused bind or a SecurityException leaves
     * mIsBound as it was.
     */
    private void bindDaemonService(boolean isSysBoot) {
        if (mContext == null) {
            LogX.i(TAG, "context is null, bind Service fail");
            return;
        }
        if (!UserHandler.isUserSupported()) {
            LogX.e(TAG, "Sub-users are not kept alive");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mPackageName, mServiceName));
        // 标记是系统启动创建，或者是异常终止创建
        if (isSysBoot) {
            LogX.i(TAG, mPackageName + "-" + mServiceName + "service create type on boot");
            intent.putExtra(SERVICE_CREATE_TYPE, SYSTEM_BOOT_CREATE);
        } else {
            LogX.i(TAG, mPackageName + "-" + mServiceName + "service create type on exception");
            intent.putExtra(SERVICE_CREATE_TYPE, SERVICE_EXP_RESTART);
        }
        // 连接service
        try {
            boolean isBindSuccess = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (isBindSuccess) {
                mIsBound = true;
            }
            LogX.i(TAG, "bind " + mPackageName + "-" + mServiceName + " isBindSuccess=" + isBindSuccess);
        } catch (SecurityException ex) {
            LogX.e(TAG, "bindService SecurityException:" + ex.getMessage());
        }
    }

}
