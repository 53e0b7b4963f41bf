/*
 * Decides whether the voice assistant may start in the current device state and reports each
 * blocking reason as a wake_type event. isSupportHomoAi checks the call state, then the cover,
 * then super power save. It stops at the first check that blocks, so exactly one reason is
 * reported per refusal. reportWakeType is public because HomoAiManager also uses it, for the
 * start-success and not-provisioned cases. The singleton holds no state besides itself.
 */
package com.huawei.hiaction.central.homo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.android.cover.CoverManagerEx;
import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.ReportToBigData;

import java.util.Locale;

public class BlackSceneManager {
    private static final String TAG = "BlackSceneManager";
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Event id attached to every wake_type report, whatever its cause.
     */
    private static final int EVENT_ID_OVER_SEA_CALL = 991649001;
    // 语音助手启动成功上报
    static final int START_SUCCESS_WAKE = 0;
    // 设备未完成开机向导上报
    static final int NOT_PROVISIONED_WAKE = 1;
    // 来电不可用上报
    private static final int CALL_NOT_IDLE_WAKE = 3;
    // 手机外壳没打开标志
    private static final int COVER_NOT_OPEN_WAKE = 5;
    // 超级省电模式上报
    private static final int SUPER_POWER_SAVE_WAKE = 6;

    private static volatile BlackSceneManager instance = null;

    /**
     * 获取单例
     *
     * @return BlackSceneManager
     */
    public static final BlackSceneManager getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new BlackSceneManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when the cover is closed and reports COVER_NOT_OPEN_WAKE (5) in that case.
     */
    private boolean isNoCover(Context context, int fromType) {
        boolean isOpen = CoverManagerEx.isCoverOpen();
        LogX.w(TAG, "the phone isCoverOpen state is " + isOpen);
        if (!isOpen) {
            reportWakeType(context, fromType, COVER_NOT_OPEN_WAKE);
            LogX.w(TAG, "the phone with cover!");
        }
        return !isOpen;
    }

    /**
     * Any state other than idle (ringing or off-hook) counts as a call. A missing TelephonyManager
     * counts as not calling, so it does not block the start.
     */
    private boolean isInCalling(Context context, int fromType) {
        LogX.i(TAG, "isInCalling start");
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            LogX.e(TAG, "isInCalling: telephonyManager is null");
            return false;
        }
        int callState = telephonyManager.getCallState();
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            LogX.w(TAG, "isInCalling: the phone is not idle state");
            reportWakeType(context, fromType, CALL_NOT_IDLE_WAKE);
            return true;
        }
        return false;
    }

    /**
     * A null context returns false, meaning not blocking. isSupportHomoAi already rejects null
     * before reaching here.
     */
    private boolean isSuperPowerSave(Context context, int fromType) {
        if (context == null) {
            LogX.e(TAG, "context is null");
            return false;
        }
        final boolean isInSuperPowerSave = CommonUtil.PhoneModel.isSuperPowerSaveMode();
        LogX.i(TAG, "isSuperPowerSave: " + isInSuperPowerSave);
        if (isInSuperPowerSave) {
            reportWakeType(context, fromType, SUPER_POWER_SAVE_WAKE);
        }
        return isInSuperPowerSave;
    }

    /**
     * 是否在黑名单场景。
     *
     * @param context context
     * @param fromType fromPowerKey or fromUnlocked
     * @return 是否在黑名单场景
     */
    public boolean isSupportHomoAi(Context context, int fromType) {
        if (context == null) {
            LogX.e(TAG, "isSupportHomoAi context is null");
            return false;
        }
        // Short-circuit evaluation means that when a call is active the cover is not checked. For
        // example, ringing with a closed cover reports only 3, not 5.
        if (isInCalling(context, fromType) || isNoCover(context, fromType)) {
            return false;
        }
        if (isSuperPowerSave(context, fromType)) {
            return false;
        }
        return true;
    }

    /**
     * 上报唤醒类型事件。
     *
     * @param context context
     * @param fromType fromPowerKey or fromUnlocked
     * @param type type
     */
    public void reportWakeType(Context context, int fromType, int type) {
        // The payload for type 5 is "{wake_type:5}". Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale is. fromType is accepted but not included in the payload.
        ReportToBigData.report(context, EVENT_ID_OVER_SEA_CALL,
            String.format(Locale.ENGLISH, "{wake_type:%d}", type));
    }
}
