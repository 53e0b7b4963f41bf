/*
 * Receives the quick-update resource broadcast and forwards the intent to the configuration
 * thread's handler as message 1002; any other action is dropped.
 */
package com.huawei.hiaction.central.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiaction.common.util.LogX;

public class ConfigurationOuterReceiver extends BroadcastReceiver {
    private static final String TAG = "ConfigurationOuterReceiver";

    // 配置变更Action，包括资源变更
    private static final String CONFIGURATION_RESOURCE_QUICKUPDATE =
            "com.huawei.hiaction.RESOURCE_QuickUpdate";

    /**
     * ConfigurationThread registers this receiver with a required sender permission and its own
     * handler, so onReceive runs on the configuration thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LogX.w(TAG, "intent is null.");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.equals(CONFIGURATION_RESOURCE_QUICKUPDATE, action)) {
            LogX.i(TAG, "CONFIGURATION_OUTER_ACTION notice is received.");
            Message msg = ConfigurationThread.getInstance().getHandler().
                    obtainMessage(1002, intent);
            ConfigurationThread.getInstance().getHandler().sendMessage(msg);
        }
    }
}
