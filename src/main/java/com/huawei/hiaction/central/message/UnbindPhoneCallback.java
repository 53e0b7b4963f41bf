package com.huawei.hiaction.central.message;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiaction.common.api.IMessagePipeCallback;
import com.huawei.hiaction.common.data.BaseHiActionSettings;

/**
 * Message pipe callback that unbinds the phone when a push message arrives.
 */
public class UnbindPhoneCallback implements IMessagePipeCallback {
    /**
     * When push message is received and responded, this method will be invoked.
     *
     * @param context context.
     * @param intent  pushed intent.
     */
    @Override
    public void onPush(Context context, Intent intent) {
        // Runs on the MessagePipe thread with the application context. The pushed intent's
        // contents are not read, so any push unbinds.
        BaseHiActionSettings.unbindPhone(context, false);
    }
}
