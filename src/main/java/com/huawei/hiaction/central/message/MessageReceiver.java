/*
 * Turns each local broadcast with the message pipe action into a message on MessagePipe's handler,
 * moving callback work onto the pipe thread.
 */
package com.huawei.hiaction.central.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiaction.common.util.LogX;

/**
 * Receive broadcast of push message.
 */
public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LogX.i("MessageReceiver", "intent is null.");
            return;
        }

        if (TextUtils.equals("com.huawei.hiaction.MESSAGE_PIPE", intent.getAction())) {
            LogX.i("MessageReceiver", "PUSHMESSAGE notice is received.");
            // Uses what 1000, the only code DispatchHandler dispatches, with the intent travelling
            // as obj.
            Message msg = MessagePipe.getInstance().getHandler().obtainMessage(1000, intent);
            MessagePipe.getInstance().getHandler().sendMessage(msg);
        }
    }
}
