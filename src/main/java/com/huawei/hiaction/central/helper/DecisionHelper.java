/*
 * Queues boot-completed and screen-off notifications as marker tokens and delivers them to a bound
 * decision service as small category/id maps. Each entry point enqueues a token first, then either
 * runs the drain task on the thread pool when the service is connected or starts a bind whose
 * connection callback runs the drain. Screen-off is debounced: it fires 30 seconds after the
 * latest screen-off unless the screen turns on first, and it is accepted only when more than ten
 * minutes have passed since the last accepted one. After a disconnect, a pool thread retries
 * binding with doubling delays. SERVICE_LOCK guards the service reference and sending, and
 * RUN_STATE_LOCK guards the rebind state.
 */
package com.huawei.hiaction.central.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.EnvironmentUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.ThreadPool;
import com.huawei.hiaction.common.util.UserHandler;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import decision.Decision;

/**
 * bind decision service class
 * <p>
 * This class sends boot completed and screen off events to the decision service.
 * If the service is not bound yet, the class binds it first.
 * When the service disconnects, it tries to bind again (with a binding limit).
 * <p>
 */
public class DecisionHelper {

    private static final String TAG = "DecisionHelper";

    private static final Object INSTANCE_LOCK = new Object();

    private static final Object SERVICE_LOCK = new Object();

    /**
     * Tokens are matched by identity in processMessages, so only these exact objects trigger an
     * event.
     */
    private static final Object BOOT_COMPLETED_TOKEN = new Object();

    private static final Object SCREEN_OFF_TOKEN = new Object();

    private static final Object RUN_STATE_LOCK = new Object();

    // 事件发送之间间隔 10分钟
    private static final long EVENT_DELTA_TIME = 10 * 60 * 1000;

    /**
     * Category sent with the screen-off event.
     */
    private static final String ACTION_EVENT = "com.huawei.decision.intent.action.ATrainingEvent";

    // 可重试的最大次数
    private static final int RUN_TOTAL_COUNT = 20;

    private static volatile DecisionHelper sInstance;

    /**
     * Created once by initEventTask and then resubmitted to the pool on every runEventTask call.
     */
    private volatile Runnable sendEventTask;

    /**
     * Identity of the newest rebind loop; an older loop compares its own task against this field
     * and stops once they differ.
     */
    private volatile Runnable rebindTask;

    /**
     * Starts at 0, so the first screen-off always passes the ten-minute check.
     */
    private long lastEventTime = 0;

    /**
     * Capacity 2 matches the two token kinds; addMessage rejects duplicates, so each kind is
     * queued at most once.
     */
    private LinkedBlockingQueue<Object> messageQueue = new LinkedBlockingQueue<>(2);

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have one.
     */
    private Handler handler = new Handler();

    private volatile Decision decisionService = null;

    /**
     * Set on connect, or when retries run out, which ends the rebind loop; each disconnect clears
     * it again.
     */
    private volatile boolean bindCompleted = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (SERVICE_LOCK) {
                Log.i(TAG, "service connected.");
                decisionService = Decision.DecisionStub.asInterface(service);
                // Drains the tokens queued while the service was unbound, then marks the bind done
                // so any running rebind loop exits.
                runEventTask();
                setBindCompleted();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (SERVICE_LOCK) {
                decisionService = null;
                Log.i(TAG, "service disconnect.");
                scheduleRebindLoop();
            }
        }
    };

    private Runnable screenOffTask = new Runnable() {
        @Override
        public void run() {
            long currTime = System.currentTimeMillis();
            // Example: the last accepted event was 300000 ms ago, which is not more than 600000,
            // so this one is ignored; at 0 the delta is the whole epoch time and the event goes
            // through.
            long deltaTime = currTime - lastEventTime;
            LogX.d(TAG, "\u8ddd\u79bb\u4e0a\u6b21\u4e8b\u4ef6\u5904\u7406:[" + (deltaTime / 1000) + "]\u79d2");
            if (deltaTime > EVENT_DELTA_TIME) {
                LogX.d(TAG, "onScreenOff, " + "ATrainingEvent");
                lastEventTime = currTime;
                // The token is queued before the drain or bind starts, so the drain that follows
                // finds it.
                addMessage(SCREEN_OFF_TOKEN);
                if (decisionService != null) {
                    runEventTask();
                } else {
                    bindDecision();
                }
            } else {
                LogX.d(TAG, "onScreenOff, ignore");
            }
        }
    };

    private DecisionHelper() {}

    /**
     * Waits 1, 2, 4, ... seconds before each bind attempt. The 20th wait is 2^19 = 524288 s. The
     * loop stops on a completed bind, on interrupt, after 20 attempts, or when a newer loop has
     * started.
     */
    private void rebindLoop(Runnable task) {
        int sRunCount = 0;
        int sleepTime = 1;
        try {
            // Both conditions are checked before each attempt: a connect or a newer loop started
            // by another disconnect ends this one.
            while (!bindCompleted && task == rebindTask) {
                // After 20 attempts the state is marked completed only to stop this loop, without
                // any connection existing.
                if (sRunCount == RUN_TOTAL_COUNT) {
                    LogX.i(TAG, "rebind failed, sRunCount == RUN_TOTAL_COUNT");
                    setBindCompleted();
                    return;
                }
                try {
                    LogX.i(TAG, "rebind, sRunCount == " + sRunCount);
                    Thread.sleep(sleepTime * DateUtils.SECOND_IN_MILLIS);
                    bindDecision();
                    // The int stays small: after 20 doublings it is 2^20, and the multiplication
                    // with the long SECOND_IN_MILLIS is done in long.
                    sleepTime = 2 * sleepTime;
                    sRunCount++;
                } catch (InterruptedException e) {
                    LogX.e(TAG, "run(): interrupt startWork thread sleeping");
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            LogX.e(TAG, "startRebindTimer failed : IllegalArgumentException.");
        } catch (IllegalStateException e) {
            LogX.e(TAG, "startRebindTimer failed : IllegalStateException.");
        }
    }

    private void setBindCompleted() {
        synchronized (RUN_STATE_LOCK) {
            bindCompleted = true;
        }
    }

    private void addMessage(Object object) {
        // Skips a token that is already queued; offer waits up to 2 seconds for space and drops
        // the token if none frees up.
        if (messageQueue.contains(object)) {
            LogX.d(TAG, "addMessage error: message exist");
            return;
        }
        try {
            messageQueue.offer(object, 2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogX.e(TAG, "addMessage error, InterruptedException:" + e);
        }
    }

    private void bindDecision() {
        LogX.i(TAG, "bindDecision");
        // Either gate returns without binding, and queued tokens then stay in the queue until a
        // later drain.
        if (!CommonUtil.isEnableBindDecision()) {
            LogX.w(TAG, "Bind Decision switch is close");
            return;
        }
        if (!UserHandler.isUserSupported()) {
            LogX.e(TAG, "DS is not started under a sub-user");
            return;
        }
        Intent bindIntent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
        // Setting the package makes the intent explicit, which bindService requires.
        bindIntent.setPackage("com.huawei.recsys");
        try {
            // Binds through the application context; when the result is false it is only logged,
            // and no connection callback follows.
            boolean result = EnvironmentUtil.getAppContext().bindService(bindIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
            if (!result) {
                Log.e(TAG, "bindDecision fail !");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "bindDecision SecurityException");
            Log.d(TAG, "bindDecision SecurityException:" + e.getMessage());
        }
    }

    private void runEventTask() {
        synchronized (SERVICE_LOCK) {
            // The drain runnable is built lazily under the lock, so it is created only once even
            // with concurrent callers.
            if (sendEventTask == null) {
                initEventTask();
            }
            ThreadPool.getThreadPool().execute(sendEventTask);
        }
    }

    /**
     * Each disconnect clears the flag and starts a fresh loop on the pool; an older loop ends at its
     * next check.
     */
    private void scheduleRebindLoop() {
        // The flag reset and the new task are published together under one lock, so the new loop
        // does not see a stale completed flag.
        synchronized (RUN_STATE_LOCK) {
            bindCompleted = false;
            rebindTask = new Runnable() {
                @Override
                public void run() {
                    // Passing itself lets the loop detect that a newer task has replaced it in
                    // rebindTask.
                    rebindLoop(this);
                }
            };
            ThreadPool.getThreadPool().execute(rebindTask);
        }
    }

    public static DecisionHelper getInstance() {
        // Double-checked creation; sInstance is volatile so the first unlocked read is sound.
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new DecisionHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 发送开机广播
     */
    private void sendBootCompletedEvent() {
        LogX.i(TAG, "sendBootCompletedEvent");
        Map<String, Object> bootCompletedData = new ArrayMap<>();
        bootCompletedData.put("category", Intent.ACTION_BOOT_COMPLETED);
        bootCompletedData.put("id", "hiaction_boot_completed");
        sendEventToDecision(bootCompletedData);
    }

    /**
     * 检查队列中是否有消息
     */
    private void processMessages() {
        try {
            // poll returns null when no item arrives within 2 seconds, which ends the loop.
            while (!messageQueue.isEmpty()) {
                Object object = messageQueue.poll(2, TimeUnit.SECONDS);
                if (object == null) {
                    break;
                }
                // Any object other than the two tokens is ignored.
                if (object == BOOT_COMPLETED_TOKEN) {
                    sendBootCompletedEvent();
                } else if (object == SCREEN_OFF_TOKEN) {
                    sendScreenOffEvent();
                } else {
                    LogX.d(TAG, "object is illegal, ignore");
                }
            }
            messageQueue.clear();
        } catch (InterruptedException e) {
            LogX.d(TAG, "checkMessage error, InterruptedException:" + e);
        }
    }

    private void initEventTask() {
        LogX.i(TAG, "sendEvent Thread start");
        sendEventTask = new Runnable() {
            @Override
            public void run() {
                processMessages();
            }
        };
    }

    private void sendEventToDecision(Map<String, Object> event) {
        synchronized (SERVICE_LOCK) {
            // When the service is gone the event is not sent, and its token has already been taken
            // off the queue.
            if (decisionService == null || event == null) {
                return;
            }
            LogX.d(TAG, "sendEventToDecision");
            try {
                decisionService.submit(event, null);
            } catch (RemoteException e) {
                LogX.e(TAG, "sendEventToDecision RemoteException:" + e);
            }
        }
    }

    /**
     * 发送屏幕关闭事件
     */
    private void sendScreenOffEvent() {
        LogX.d(TAG, "sendScreenOffEvent");
        Map<String, Object> bootCompletedData = new ArrayMap<>();
        bootCompletedData.put("category", ACTION_EVENT);
        bootCompletedData.put("id", "hiaction_screen_off");
        sendEventToDecision(bootCompletedData);
    }

    public void onBootCompleted() {
        LogX.i(TAG, "onBootCompleted");
        // The token is queued first; if the service is not connected, the bind callback drains it
        // later.
        addMessage(BOOT_COMPLETED_TOKEN);
        if (decisionService != null) {
            runEventTask();
        } else {
            bindDecision();
        }
    }

    public void onScreenOff() {
        LogX.d(TAG, "onScreenOff, check delay task");
        // Removing before posting restarts the 30-second delay: screen-offs at t=0 s and t=10 s
        // give a single run at t=40 s.
        handler.removeCallbacks(screenOffTask);
        handler.postDelayed(screenOffTask, DateUtils.SECOND_IN_MILLIS * 30);
    }

    public void onScreenOn() {
        LogX.d(TAG, "onScreenOn, remove delay task if exist");
        // Turning the screen on within those 30 seconds cancels the pending screen-off check.
        handler.removeCallbacks(screenOffTask);
    }
}
