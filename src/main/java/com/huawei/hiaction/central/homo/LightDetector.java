/*
 * Controls registration of a light-sensor listener around the lock screen. startListeningIfLocked
 * registers it once, provided the keyguard is showing, the keypress-type setting is not "none",
 * the cover is open and setup is provisioned. stopListeningOnWake and stopListeningOnUnlock
 * unregister it. The number each one passes, 2 or 1, is only logged. The enabled flag gates all
 * three public calls, and listenerRegistered keeps the same listener from being registered twice.
 */
package com.huawei.hiaction.central.homo;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.huawei.android.cover.CoverManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.hiaction.common.util.LogX;

public class LightDetector {
    private static final String TAG = "LightDetect";
    private static final Object INSTANCE_LOCK = new Object();
    private static final Object LISTENER_LOCK = new Object();
    private static volatile LightDetector instance = null;

    private KeyguardManager keyguardManager;

    private SensorManager sensorManager;

    private Sensor lightSensor;

    private LightSensorListener listener;

    /**
     * True from registration until unregistration. It is checked so SensorManager never receives
     * the same listener twice, and the unregister path reads and clears it under LISTENER_LOCK.
     */
    private boolean listenerRegistered = false;

    /**
     * While false, startListeningIfLocked and both stop methods return immediately without
     * touching the sensor.
     */
    private boolean enabled = false;

    private LightDetector() {
    }

    /**
     * 获取单例
     *
     * @return LightDetector
     */
    public static final LightDetector getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new LightDetector();
                }
            }
        }
        return instance;
    }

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
     * Holding LISTENER_LOCK makes the check and the reset atomic, so two concurrent stops
     * unregister the listener only once.
     */
    private void unregisterSensorListener(int fromType) {
        synchronized (LISTENER_LOCK) {
            if (listenerRegistered) {
                LogX.i(TAG, "the sensor is in listener to unregisterListener from is " + fromType);
                sensorManager.unregisterListener(listener);
                listenerRegistered = false;
            }
        }
    }

    public void stopListeningOnWake() {
        if (!enabled) {
            return;
        }
        unregisterSensorListener(2);
    }

    public void stopListeningOnUnlock() {
        if (!enabled) {
            return;
        }
        unregisterSensorListener(1);
    }

    public void startListeningIfLocked(Context context) {
        if (context == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        // 仅在锁屏状态下注册监听
        final boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        LogX.i(TAG, "the keyguard status is " + isLocked);
        if (!isLocked) {
            return;
        }

        final String powerWakeApp =
            Settings.Secure.getString(context.getContentResolver(), "invoke_hivoice_keypress_type");
        // Only the exact value "none" stops registration. An unset setting reads as null and
        // continues.
        if ("none".equals(powerWakeApp)) {
            LogX.w(TAG, "the support is none");
            return;
        }
        // If the cover API is unavailable, NoExtAPIException is logged and the device is treated
        // as uncovered.
        try {
            if (!CoverManagerEx.isCoverOpen()) {
                LogX.w(TAG, "with cover");
                return;
            }
        } catch (NoExtAPIException e) {
            LogX.e(TAG, "api is not found");
        }

        // An unprovisioned device, or a missing provisioning setting, skips registration without
        // logging.
        if (isProvisioned(context)) {
            // 锁屏时监听
            if (!listenerRegistered) {
                LogX.i(TAG, "register mSensor Listener " + isLocked);
                // Samples at SENSOR_DELAY_NORMAL until a stop method unregisters the listener.
                sensorManager.registerListener(listener, lightSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
                listenerRegistered = true;
            }
        }
    }

    private class LightSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
