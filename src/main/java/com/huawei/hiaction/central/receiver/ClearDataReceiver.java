/*
 * Listens for the system broadcast sent when an app's data is cleared and, for two known packages,
 * resets the agreement settings tied to them. register and unregister keep at most one registered
 * instance in a static field. onReceive filters the action, throttles bursts and switches on the
 * package name taken from the intent's package URI.
 */
package com.huawei.hiaction.central.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hiaction.common.constants.HiActionConstants;
import com.huawei.hiaction.common.data.BaseHiActionSettings;
import com.huawei.hiaction.common.data.BaseSettingsConstants;
import com.huawei.hiaction.common.util.LogX;

/**
 * Resets agreement settings when the data of a related package is cleared.
 */
public class ClearDataReceiver extends BroadcastReceiver {
    private static final String TAG = "ClearDataReceiver";
    /**
     * Non-null exactly while a receiver from register is active, which prevents registering twice.
     */
    private static ClearDataReceiver instance;
    /**
     * Shared across broadcasts for throttling; starting at 0 lets the first broadcast through.
     */
    private static long lastClearTime = 0;

    /**
     * register ClearDataReceiver broadcast.
     */
    public static void register(Context context) {
        // Register it, only once.
        if (instance == null && context != null) {
            instance = new ClearDataReceiver();
            final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_DATA_CLEARED);
            // The data-cleared broadcast carries a package: URI, so the filter needs this scheme
            // to match it.
            filter.addDataScheme("package");
            context.registerReceiver(instance, filter);
            LogX.i(TAG, "register hiboard clear data broadcast");
        }
    }

    /**
     * unregister ClearDataReceiver broadcast.
     */
    public static void unregister(Context context) {
        if (context == null) {
            LogX.e(TAG, "unregisterReceiver error :contex is null");
            return;
        }
        if (instance != null) {
            context.unregisterReceiver(instance);
            instance = null;
            LogX.i(TAG, "unregister hiboard clear data broadcast");
        }
    }

    /**
     * Handle broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        LogX.d(TAG, "onReceive intent=" + action);
        if (!Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            return;
        }

        if (intent.getData() == null) {
            return;
        }
        //Limit the interval of broadcast callbacks
        long curTime = System.currentTimeMillis();
        // A broadcast within 1000 ms of the previous one is dropped and still moves the timestamp,
        // so a steady burst keeps being dropped. Example: at 0 ms one is handled, at 600 ms
        // dropped, at 1300 ms dropped (700 ms gap), at 2400 ms handled.
        if (curTime - lastClearTime < 1000) {
            lastClearTime = curTime;
            return;
        }
        lastClearTime = curTime;
        String packageName = intent.getData().getSchemeSpecificPart();
        switch (packageName) {
            case "com.huawei.hitouch":
                // Writes the same global key that SettingsValueChangeObserver reads, so a
                // registered observer forwards this change as a user agreement broadcast.
                Settings.Global.putString(context.getContentResolver(), "hitouch_user_agreement", "false");
                break;
            case "com.huawei.intelligent":
                // Disables the express and digest service types and records the agreement as false
                // through BaseHiActionSettings.
                BaseHiActionSettings.enableType(context, HiActionConstants.HIACTION_SERVICE_EXPRESS,
                        BaseSettingsConstants.DISABLE_DEFAULT);
                BaseHiActionSettings.enableType(context, HiActionConstants.HIACTION_SERVICE_DIGEST,
                        BaseSettingsConstants.DISABLE_DEFAULT);
                BaseHiActionSettings.setProperty(context, "hiboard_user_agreement",
                        Boolean.toString(false));
                break;
            default:
                break;
        }
    }
}
