/*
 * Receives in-process resource-update broadcasts and hands each matching intent to the
 * configuration thread as message 1001, whose handler passes it to the callbacks registered for
 * the intent's package; other actions are ignored.
 */
package com.huawei.hiaction.central.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiaction.common.util.LogX;

public class ConfigurationLocalReceiver extends BroadcastReceiver {
    private static final String TAG = "ConfigurationLocalReceiver";

    // 配置变更Action，包括资源变更
    private static final String CONFIGURATION_RESOURCE_UPDATE =
            "com.huawei.hiaction.rulemanager.RESOURCE_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LogX.w(TAG, "intent is null.");
            return;
        }

        String action = intent.getAction();
        // TextUtils.equals treats a null action as unequal, so an intent without an action falls
        // through with nothing sent.
        if (TextUtils.equals(CONFIGURATION_RESOURCE_UPDATE, action)) {
            LogX.i(TAG, "CONFIGURATION_LOCAL_ACTION notice is received.");
            // obtainMessage stores the intent as msg.obj, where the handler looks for it.
            Message msg = ConfigurationThread.getInstance().getHandler().
                    obtainMessage(1001, intent);
            ConfigurationThread.getInstance().getHandler().sendMessage(msg);
        }
    }
}
