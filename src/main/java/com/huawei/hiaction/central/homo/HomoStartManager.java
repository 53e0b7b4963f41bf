/*
 * Chooses which voice assistant to launch and launches it, and provides the haptic feedback that
 * follows. startAssistant reads GMS, HiVoice and Yandex support, the third-party assistant lookup
 * result and the power-key wake setting. It then starts Yandex, HiVoice, a third-party assistant
 * or Google Assistant and returns whether the launch went through. The HiVoice and Yandex paths
 * first add their package to the device-idle power-save whitelist. vibrateDelayed caches the
 * Vibrator and posts vibrateOnce after a fixed delay. vibrateOnce prefers the Huawei haptic effect
 * probed once in the constructor and otherwise falls back to a short plain vibration.
 */
package com.huawei.hiaction.central.homo;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.VibratorEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.ReflectUtil;
import com.huawei.systemmanager.power.HwDeviceIdleController;

public class HomoStartManager {
    private static final String TAG = "HomoStartManager";
    private static final Object INSTANCE_LOCK = new Object();
    private static final String HIVOICE_PKG = "com.huawei.hiassistantoversea";
    private static final String YANDEX_PKG = "com.yandex.huawei.alice";
    private static final String VIRTUAL_BUTTON = "haptic.virtual_button.press";
    private static final String VOICE_ASSISTANT_ACTION = "com.huawei.action.VOICE_ASSISTANT";
    /**
     * Extra key read by the HiVoice service and activity. Yandex uses its own key with the same
     * value.
     */
    private static final String SERVICE_START_MODE_EXTRA = "com.huawei.vassistant.extra.SERVICE_START_MODE";
    /**
     * Value put in the start-mode extra only when fromType equals HomoAiManager.POWER_KEY.
     */
    private static final int SERVICE_START_MODE_POWER_KEY = 11;
    /**
     * Length of the fallback vibration, in milliseconds.
     */
    private static final long VIBRATE_DURATION = 19L;
    /**
     * Wait in milliseconds between vibrateDelayed and the vibration itself.
     */
    private static final long VIBRATE_DELAY = 200L;

    private static volatile HomoStartManager instance = null;

    /**
     * Assigned lazily in vibrateDelayed before the vibration runnable is posted. vibrateOnce uses
     * it only on the fallback path.
     */
    private Vibrator vibrator;
    /**
     * Probed once in the constructor with the virtual-button effect name. It is not rechecked
     * later.
     */
    private boolean hwVibratorSupported = false;
    private VibratorEx vibratorEx = new VibratorEx();

    /**
     * Resolved once when the class loads. startGoogleAssistant uses it to look up the static
     * startAssist method.
     */
    private static Class<?> statusBarManagerClass =
        ReflectUtil.getClass("com.huawei.android.app.StatusBarManagerEx");

    private HomoStartManager() {
        // 获取是否支持华为振动接口
        hwVibratorSupported =
            vibratorEx.isSupportHwVibrator(VIRTUAL_BUTTON);
    }

    /**
     * Failure to whitelist is only logged, and startHivoice goes on to start the service
     * regardless.
     */
    private void addPowerSaveWhitelistHivoice() {
        LogX.i(TAG, "addPowerSaveWhitelistApp start");
        try {
            HwDeviceIdleController.addPowerSaveWhitelistApp(HIVOICE_PKG);
            LogX.d(TAG, "addPowerSaveWhitelistApp: " + HIVOICE_PKG);
        } catch (RemoteException e) {
            LogX.e(TAG, "addPowerSaveWhitelistApp: RemoteException");
        }
    }

    /**
     * Same as the HiVoice whitelist step, applied to the Yandex package before startYandex
     * launches it.
     */
    private void addPowerSaveWhitelistYandex() {
        LogX.i(TAG, "addPowerSaveYandexWhitelistApp start");
        try {
            HwDeviceIdleController.addPowerSaveWhitelistApp(YANDEX_PKG);
            LogX.d(TAG, "addPowerSaveYandexWhitelistApp: " + YANDEX_PKG);
        } catch (RemoteException e) {
            LogX.e(TAG, "addPowerSaveYandexWhitelistApp: RemoteException");
        }
    }

    /**
     * 获取HomoStartManager实例。
     *
     * @return HomoStartManager实例
     */
    public static HomoStartManager getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new HomoStartManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called only when both GMS and HiVoice are supported. "hivoice" starts HiVoice. A null or
     * empty value, or "google_assistant", starts Google Assistant. Any other value returns false
     * without launching anything. For example, an unset press_powerkey_wakeup_app reads as null
     * and leads to Google Assistant.
     */
    private boolean startAssistantByChoice(Context context, int fromType, String powerWakeApp) {
        if ("hivoice".equals(powerWakeApp)) {
            LogX.i(TAG, "gms, support hivoice and choose hivoice, start hivoice");
            return startHivoice(context, fromType);
        } else if (TextUtils.isEmpty(powerWakeApp) || "google_assistant".equals(powerWakeApp)) {
            LogX.i(TAG, "gms, support hivoice and choose gms, start GA");
            return startGoogleAssistant();
        } else {
            LogX.e(TAG, "invalid choice");
            return false;
        }
    }

    /**
     * The fallback runs when the Huawei haptic is unsupported or its call throws
     * NoExtAPIException. API 26 and later use VibrationEffect with the default amplitude; older
     * versions use the long-duration overload.
     */
    private void vibrateOnce() {
        boolean success = false;
        try {
            if (hwVibratorSupported) {
                vibratorEx.setHwVibrator(VIRTUAL_BUTTON);
                success = true;
            }
        } catch (NoExtAPIException e) {
            LogX.e(TAG, "the hwvibrator interface is not support");
        }
        if (!success) {
            LogX.w(TAG, "the rom hwvibrator is not support");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                    VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    /**
     * Decision table. No GMS with HiVoice starts HiVoice. No GMS without HiVoice returns false.
     * GMS without HiVoice starts Google Assistant. GMS with HiVoice defers to the power-key wake
     * setting.
     */
    private boolean startByGmsSupport(Context context, int fromType, boolean isSupportGms,
            boolean supportHiVoice, String powerWakeApp) {
        if (!isSupportGms) {
            if (supportHiVoice) {
                LogX.i(TAG, "nogms and support hivoice, start hivoice");
                return startHivoice(context, fromType);
            } else {
                LogX.i(TAG, "nogms and do not support hivoice");
                return false;
            }
        } else if (!supportHiVoice) {
            // 仅支持GMS，启动GMS
            LogX.i(TAG, "gms and do not support hivoice, start GA");
            return startGoogleAssistant();
        } else {
            // 支持GMS，同时支持HiVoice，按照powerWakeApp选择启动
            return startAssistantByChoice(context, fromType, powerWakeApp);
        }
    }

    /**
     * Sends assistant_launch_mode 1 in a Bundle to the static startAssist method through
     * reflection, with a null receiver. This path always reports true.
     */
    private boolean startGoogleAssistant() {
        LogX.i(TAG, "start GA");
        Bundle bundle = new Bundle();
        bundle.putInt("assistant_launch_mode", 1);
        ReflectUtil.invoke(null,
            ReflectUtil.getMethod(statusBarManagerClass, "startAssist", Bundle.class).orElse(null),
            bundle);
        LogX.i(TAG, "action start google assistant success");
        return true;
    }

    /**
     * Starts the HiVoice service after whitelisting it. If startService finds no service (returns
     * null) or refuses the start, the VOICE_ASSISTANT_ACTION activity is tried and its result
     * returned.
     */
    private boolean startHivoice(Context context, int fromType) {
        LogX.i(TAG, "start hivoice");
        addPowerSaveWhitelistHivoice();
        try {
            Intent intent = new Intent();
            intent.setAction("com.huawei.vassistant.services.STARTASSISTANT");
            intent.setPackage(HIVOICE_PKG);
            // Only a power-key trigger adds the start-mode extra; unlock-triggered starts send the
            // bare action.
            if (fromType == HomoAiManager.POWER_KEY) {
                LogX.i(TAG, "startHivoice:fromType is POWER_KEY");
                intent.putExtra(SERVICE_START_MODE_EXTRA, SERVICE_START_MODE_POWER_KEY);
            }
            ComponentName componentName = context.startService(intent);
            if (componentName == null) {
                LogX.e(TAG, "startHivoice: voice service does not exist");
                return startVoiceAssistant(context, fromType);
            }
            LogX.i(TAG, "action start service voice success");
            return true;
        } catch (SecurityException securityException) {
            LogX.e(TAG, "startHivoice: SecurityException");
            return startVoiceAssistant(context, fromType);
        } catch (IllegalStateException illegalStateException) {
            LogX.e(TAG, "startHivoice: IllegalStateException");
            return startVoiceAssistant(context, fromType);
        }
    }

    /**
     * Launches the ASSIST activity, restricted to the given package. FLAG_ACTIVITY_NEW_TASK lets
     * the start work from a non-Activity context. If no matching activity exists, the method
     * returns false.
     */
    private boolean startAssistantPackage(Context context, String thirdAssistantPkg) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.ASSIST");
            intent.setPackage(thirdAssistantPkg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LogX.i(TAG, "start " + thirdAssistantPkg + "success");
            return true;
        } catch (ActivityNotFoundException ex) {
            LogX.e(TAG, "ActivityNotFoundException: " + thirdAssistantPkg);
            return false;
        }
    }

    /**
     * Activity fallback for HiVoice. It sets the same package and power-key extra as the service
     * path and returns false when no activity handles the action.
     */
    private boolean startVoiceAssistant(Context context, int fromType) {
        try {
            Intent intent = new Intent();
            intent.setAction(VOICE_ASSISTANT_ACTION);
            intent.setPackage(HIVOICE_PKG);
            if (fromType == HomoAiManager.POWER_KEY) {
                LogX.i(TAG, "fromType is POWER_KEY");
                intent.putExtra(SERVICE_START_MODE_EXTRA, SERVICE_START_MODE_POWER_KEY);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LogX.i(TAG, "action start voice success");
            return true;
        } catch (ActivityNotFoundException ex) {
            LogX.e(TAG, "voice is not found");
            return false;
        }
    }

    /**
     * Mirrors startVoiceAssistant but targets the Yandex package and its own start-mode extra key,
     * still with value 11 for power-key triggers.
     */
    private boolean startYandex(Context context, int fromType) {
        LogX.i(TAG, "start Yandex");
        addPowerSaveWhitelistYandex();
        try {
            Intent intent = new Intent();
            intent.setAction(VOICE_ASSISTANT_ACTION);
            intent.setPackage(YANDEX_PKG);
            if (fromType == HomoAiManager.POWER_KEY) {
                LogX.i(TAG, "fromType is POWER_KEY");
                intent.putExtra("com.yandex.huawei.alice.extra.SERVICE_START_MODE",
                        SERVICE_START_MODE_POWER_KEY);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LogX.i(TAG, "action start yandex success");
            return true;
        } catch (ActivityNotFoundException ex) {
            LogX.e(TAG, "yandex is not found");
            return false;
        }
    }

    /**
     * 判断启动哪个语音引擎。
     *
     * @param context context
     * @param fromType fromPowerKey or fromUnlocked
     * @return 是否开启
     */
    public boolean startAssistant(Context context, int fromType) {
        LogX.i(TAG, "longAction fromType = [" + fromType + "]");

        if (context == null) {
            LogX.e(TAG, "context is null.");
            return false;
        }

        final boolean isSupportGms = CommonUtil.PhoneModel.isSupportGms();
        final boolean isHiVoiceSupported = CommonUtil.isHiVoiceSupported(context);
        final boolean isYandexSupported =
                CommonUtil.isYandexSupported(context, YANDEX_PKG);
        final String thirdAssistantPkg = CommonUtil.checkThirdVoiceAssistant(context);
        // This Global setting may be null. startAssistantByChoice treats null like
        // "google_assistant".
        final String powerWakeApp =
            Settings.Global.getString(context.getContentResolver(), "press_powerkey_wakeup_app");

        LogX.i(TAG, "isSupportGms: " + isSupportGms + ", isHiVoiceSupported: "
            + isHiVoiceSupported + ", isYandexSupported："
            + isYandexSupported + ", 3rd assistant: " + thirdAssistantPkg
            + ", powerWakeApp: " + powerWakeApp);

        // Priority order: Yandex wins over everything. Next, the sentinel "InvalidCallMethod"
        // defers to the GMS-based choice. Then HiVoice, then any real third-party package, and
        // finally "InvalidPackageName" also defers to the GMS-based choice. For example, a device
        // with HiVoice and a named third-party assistant starts HiVoice. Without Yandex or
        // HiVoice, with "InvalidPackageName" and with GMS, the result is startByGmsSupport and
        // then Google Assistant.
        if (isYandexSupported) {
            LogX.i(TAG, "support Yandex, start it");
            return startYandex(context, fromType);
        } else if ("InvalidCallMethod".equals(thirdAssistantPkg)) {
            return startByGmsSupport(context, fromType, isSupportGms, isHiVoiceSupported, powerWakeApp);
        } else if (isHiVoiceSupported) {
            LogX.i(TAG, "support HiVoice, start it");
            return startHivoice(context, fromType);
        } else if (!"InvalidPackageName".equals(thirdAssistantPkg)) {
            LogX.i(TAG, "support " + thirdAssistantPkg + ", start it");
            return startAssistantPackage(context, thirdAssistantPkg);
        } else {
            return startByGmsSupport(context, fromType, isSupportGms, isHiVoiceSupported, powerWakeApp);
        }
    }

    /**
     * Homo AI 延迟震动。
     *
     * @param context context
     * @param mHandler mHandler
     */
    public void vibrateDelayed(Context context, Handler mHandler) {
        LogX.d(TAG, "oversea start vibrate");

        // The service is looked up only while nothing is cached. The instanceof check also rejects
        // a null service.
        if (vibrator == null &&
            context.getSystemService(Context.VIBRATOR_SERVICE) instanceof Vibrator) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // With a null handler the Vibrator is still cached, but no vibration is scheduled.
        if (mHandler == null) {
            return;
        }

        // vibrateOnce runs on the handler's thread about 200 ms after posting.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrateOnce();
            }
        }, VIBRATE_DELAY);
    }
}
