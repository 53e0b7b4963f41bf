/*
 * Binds a remote service with an explicit intent and keeps its interface in static state shared by
 * all callers. After a disconnect, a Timer retries bindZalraTra: the first run is after 1 second,
 * then one run every 5 seconds. A connection, or reaching MAX_REBIND_COUNT attempts, cancels the
 * timer and resets the counter. lock guards timer creation and cancellation, so at most one timer
 * exists at a time. Retries reuse the Context stored by the latest bindZalraTra call.
 */
package com.huawei.hiaction.central.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;

import java.util.Timer;
import java.util.TimerTask;

import zalratra.ZalraTraService;

/**
 * bind zalraTra service class.
 */
public class ZalraTraHelper {

    private final static String TAG = "ZalraTraHelper";

    /**
     * Null means not connected; bindZalraTra binds only while this is null.
     */
    private static ZalraTraService zalraTra;

    private static Timer rebindTimer;

    /**
     * Incremented on the timer thread and reset to 0 when the timer is cancelled.
     */
    private static int rebindCount;

    private static final int MAX_REBIND_COUNT = 3;

    /**
     * Milliseconds; the retry period is five times this value, 5000 ms.
     */
    private static final int BIND_CONTENT_SERVICE_DELAY = 1000;

    private static Context context;

    private static final Object lock = new Object();

    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogX.i(TAG, "ZalraTra service connect.");
            zalraTra = ZalraTraService.ZalraTraServiceStub.asInterface(service);
            onRebindSucceeded();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogX.i(TAG, "ZalraTra service disconnect.");
            zalraTra = null;
            startRebindTimer();
        }
    };

    /**
     * Also called when retries run out, so it only stops the timer and does not prove a
     * connection.
     */
    static void onRebindSucceeded() {
        cancelRebindTimer();
    }

    /**
     * bind zalraTra service
     */
    public static void bindZalraTra(Context context) {
        if (context == null) {
            LogX.e(TAG, "context is null, bind ZalraTra service fail.");
            return;
        }
        // Stored before the enable check so timer retries always have a Context to use.
        ZalraTraHelper.context = context;
        if (!CommonUtil.isEnableBindZalraTra()) {
            LogX.i(TAG, "disable bindZalraTra, bindZalraTraService return");
            return;
        }
        if (zalraTra == null) {
            Intent intent = new Intent();
            intent.setAction("huawei.intent.action.CONTENT_SENSOR_SERVICE");
            intent.setPackage("com.huawei.zalratra");
            try {
                boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                LogX.i(TAG, "bind ZalraTra service ret : " + result);
            } catch (SecurityException e) {
                LogX.e(TAG, "bind ZalraTra service SecurityException" + e.getMessage());
            }
        } else {
            LogX.i(TAG, "ZalraTra service has connected, do not need bind again.");
        }
    }

    private static void scheduleRebind() {
        // Example: binds at 1 s, 6 s and 11 s, which brings the count to 3; the run at 16 s finds
        // 3 and cancels the timer.
        rebindTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (rebindCount == MAX_REBIND_COUNT) {
                    onRebindSucceeded();
                    return;
                }
                bindZalraTra(context);
                rebindCount++;
            }
        }, BIND_CONTENT_SERVICE_DELAY, BIND_CONTENT_SERVICE_DELAY * 5);
    }

    private static void startRebindTimer() {
        synchronized (lock) {
            // A second disconnect while the timer exists only logs, so attempts are not doubled.
            if (rebindTimer == null) {
                rebindTimer = new Timer();
                try {
                   // Timer.schedule throws IllegalStateException on a timer that has been
                   // cancelled, and IllegalArgumentException for bad delays.
                   scheduleRebind();
                } catch (IllegalArgumentException e) {
                    LogX.e(TAG, "startRebindTimer failed : IllegalArgumentException.");
                } catch (IllegalStateException e) {
                    LogX.e(TAG, "startRebindTimer failed : IllegalStateException.");
                }
            } else {
                LogX.i(TAG, "timer is running.");
            }
        }
    }

    private static void cancelRebindTimer() {
        synchronized (lock) {
            if (rebindTimer != null) {
                // A cancelled Timer cannot be reused, so the field is cleared and the next
                // disconnect creates a new one.
                rebindTimer.cancel();
                rebindTimer = null;
                rebindCount = 0;
                LogX.i(TAG, "current timer is canceled.");
            }
        }
    }
}
