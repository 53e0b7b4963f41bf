/*
 * Entry point for assistant events. handleHomoAiEvent first requires that device setup is
 * provisioned. For type 1 it then asks BlackSceneManager whether the scene allows a start and has
 * HomoStartManager launch an assistant. On a successful launch it wakes the screen, schedules a
 * delayed vibration on this manager's Handler, records power-key use, and reports
 * START_SUCCESS_WAKE. Types 2 to 4 are accepted and ignored; any other type is logged as unknown.
 */
package com.huawei.hiaction.central.homo;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import com.huawei.hiaction.common.util.LogX;

public class HomoAiManager {
    /**
     * fromType value for a power-key trigger. HomoStartManager compares against it to add the
     * power-key start-mode extra.
     */
    public static final int POWER_KEY = 2;
    private static final String TAG = "HomoAiManager";
    // 需要启动语音助手的事件类型
    private static final int TYPE_START_ASSISTANT = 1;
    private static final Object INSTANCE_LOCK = new Object();
    private static volatile HomoAiManager instance = null;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance. That thread
     * must have a Looper, and the delayed vibration runs on it.
     */
    private Handler handler = new Handler();

    private HomoAiManager() {
    }

    /**
     * 获取单例
     *
     * @return HomoAiManager
     */
    public static final HomoAiManager getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new HomoAiManager();
                }
            }
        }
        return instance;
    }

    /**
     * A missing setting returns false, so the device is treated as unprovisioned.
     */
    private boolean isProvisioned(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED) == 1;
        } catch (Settings.SettingNotFoundException exp) {
            LogX.e(TAG, "the setting is not find the vibrator flag");
            return false;
        }
    }

    /**
     * The lock is acquired and released at once. ACQUIRE_CAUSES_WAKEUP turns the screen on at
     * acquire time, and the lock is not kept. Nothing happens when the screen is already on.
     */
    private void wakeUpScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeUp");
            wakeLock.acquire();
            wakeLock.release();
        }
    }

    private void setPowerUsed(Context context) {
        LogX.i(TAG, "setPowerUsed start");
        if (context == null) {
            LogX.e(TAG, "setPowerUsed: context is null");
            return;
        }
        try {
            LogX.i(TAG, "setPowerUsed: power has been used, need to set to settings");
            // Writing Settings.Secure requires WRITE_SECURE_SETTINGS. Without it a
            // SecurityException is thrown, logged, and the flag stays unset.
            Settings.Secure.putInt(context.getContentResolver(), "power_invoke_hivoice_used", 1);
        } catch (SecurityException ex) {
            LogX.e(TAG, "SecurityException");
        }
    }

    /**
     * 唤醒动作
     *
     * @param context 上下文
     * @param fromType 唤醒源头
     * @param type 现象
     */
    public void handleHomoAiEvent(Context context, int fromType, int type) {
        LogX.i(TAG, "get homo ai event");
        LogX.d(TAG, "user use homo ai type is " + type + " from type is " + fromType);

        // While unprovisioned, only type 1 produces a NOT_PROVISIONED_WAKE (1) report. Every other
        // type is dropped silently.
        if (!isProvisioned(context)) {
            LogX.i(TAG, "the in provision");
            if (type == TYPE_START_ASSISTANT) {
                BlackSceneManager.getInstance().reportWakeType(context, fromType,
                    BlackSceneManager.NOT_PROVISIONED_WAKE);
            }
            return;
        }
        switch (type) {
            case TYPE_START_ASSISTANT:
                // The scene check runs before any launch attempt. Screen wake, vibration and the
                // success report happen only when startAssistant returns true.
                if (!BlackSceneManager.getInstance().isSupportHomoAi(context, fromType)) {
                    LogX.i(TAG, "the scene is in black");
                } else if (HomoStartManager.getInstance().startAssistant(context, fromType)) {
                    wakeUpScreen(context);
                    HomoStartManager.getInstance().vibrateDelayed(context, handler);
                    // For example, fromType 2 from the power key also writes the
                    // power_invoke_hivoice_used flag.
                    if (fromType == POWER_KEY) {
                        setPowerUsed(context);
                    }
                    BlackSceneManager.getInstance().reportWakeType(context, fromType,
                        BlackSceneManager.START_SUCCESS_WAKE);
                }
                break;
            case 2:
            case 3:
            case 4:
                break;
            default:
                LogX.e(TAG, "the type is unknow");
        }
    }
}
