package com.huawei.hiaction.common.api;

import android.content.Context;
import android.content.Intent;

/**
 * Pipe message push callback interface.
 */
public interface IMessagePipeCallback {
    /**
     * When the HiAction process receives the push of the specific Action,
     * it invokes the method to push messages to the specific Action party.
     *
     * @param context process context received data
     * @param intent receive data
     */
    void onPush(Context context, Intent intent);
}
