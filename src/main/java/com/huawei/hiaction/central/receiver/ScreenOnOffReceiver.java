/*
 * Reacts to screen off, screen on and user present broadcasts by notifying DecisionHelper and
 * LightDetector, and skips DecisionHelper when CommonUtil reports a car headless system user.
 * register keeps a single registered instance in a static field. On that first registration it
 * calls ActionScheduler.flush for that user type, or DecisionHelper.onBootCompleted otherwise.
 * unregister clears the field so a later register can add it again.
 */
package com.huawei.hiaction.central.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.hiaction.central.helper.DecisionHelper;
import com.huawei.hiaction.central.homo.LightDetector;
import com.huawei.hiaction.central.action.ActionScheduler;
import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;

/**
 * Screen on &amp; off event receiver.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {
    /**
     * Non-null while registered, which stops register from registering twice.
     */
    private static ScreenOnOffReceiver instance = null;

    private void onScreenOff(Context context) {
        if (!CommonUtil.PhoneModel.isCarHeadlessSystemUser()) {
            DecisionHelper.getInstance().onScreenOff();
        }
        // LightDetector is told on every screen off, whatever the user type.
        LightDetector.getInstance().stopListeningOnUnlock();
    }

    private void onScreenOn(Context context) {
        if (!CommonUtil.PhoneModel.isCarHeadlessSystemUser()) {
            DecisionHelper.getInstance().onScreenOn();
        }
        LightDetector.getInstance().startListeningIfLocked(context);
    }

    private void onUserPresent() {
        LightDetector.getInstance().stopListeningOnWake();
    }

    public static void register(final Context context) {
        LogX.i("ScreenOnOffReceiver", "ScreenOnOffReceiver, sReceiver = " + instance);
        // Registration has to be done in code, since Android does not deliver screen on and off
        // broadcasts to receivers declared in the manifest.
        if (instance == null && context != null) {
            instance = new ScreenOnOffReceiver();
            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(instance, screenFilter);
            LogX.i("ScreenOnOffReceiver", "register SCREEN_OFF broadcast");
            // This branch runs only on the first successful registration, not on every call to
            // register.
            if (CommonUtil.PhoneModel.isCarHeadlessSystemUser()) {
                ActionScheduler.getInstance().flush();
            } else {
                DecisionHelper.getInstance().onBootCompleted();
            }
        }
    }

    public static void unregister(Context context) {
        if (context == null) {
            LogX.e("ScreenOnOffReceiver", "unregisterReceiver error :context is null");
            return;
        }
        if (instance != null) {
            context.unregisterReceiver(instance);
            instance = null;
            LogX.i("ScreenOnOffReceiver", "unregister SCREEN_OFF broadcast");
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        // Only the intent is null-checked, so the context is passed on to the handlers as
        // received.
        if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())) {
            LogX.i("ScreenOnOffReceiver", "Off screen");
            onScreenOff(context);
        } else if (TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction())) {
            LogX.i("ScreenOnOffReceiver", "On screen");
            onScreenOn(context);
        } else if (TextUtils.equals(Intent.ACTION_USER_PRESENT, intent.getAction())) {
            onUserPresent();
        } else {
            LogX.i("ScreenOnOffReceiver", "action is not SCREEN_OFF,SCREEN_ON or USER_PRESENT");
        }
    }
}
