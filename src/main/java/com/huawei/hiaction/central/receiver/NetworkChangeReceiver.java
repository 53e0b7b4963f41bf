/*
 * Relays system connectivity change broadcasts into the app's LocalBroadcastManager so local
 * listeners get them without registering for the system action. A null intent or context, or any
 * other action, is dropped.
 */
package com.huawei.hiaction.central.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.util.EnvironmentUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.NetworkUtil;

/**
 * Receives connectivity changes from the system and forwards them as local broadcasts.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogX.i("NetworkChangeReceiver", "NetworkChangeReceiver is received.");
        if (intent == null || context == null) {
            LogX.w("NetworkChangeReceiver", "intent is null, ignore");
            return;
        }
        if (!TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
            LogX.w("NetworkChangeReceiver", "action is unavailable, ignore");
            return;
        }
        // The intent is forwarded before the availability check, so local listeners also hear
        // about lost connections; the check below only gates the no-op call.
        LocalBroadcastManager.getInstance(EnvironmentUtil.getAppContext())
                .sendBroadcast(intent);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            LogX.w("NetworkChangeReceiver", "network is unavailable, ignore");
            return;
        }

        ReceiverUtil.noOp();
    }
}
