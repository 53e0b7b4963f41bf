/*
 * Sets up the central broadcast receivers and settings observers, then initializes the
 * MessageDispatcher singleton. init registers the listeners first and then calls
 * MessageDispatcher.init, which builds the dispatcher's method table. The network receiver and the
 * two content observers live in static fields. registerBroadcast creates each one only while its
 * field is null, so repeated init calls do not register it twice. unregisterBroadcast releases
 * each one and nulls its field, so a later init registers fresh instances. The clear-data, screen
 * and extra receivers manage their own registration through their register and unregister calls.
 */
package com.huawei.hiaction.central.dispatcher;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.hiaction.central.receiver.AiEngineUserAgreementObserver;
import com.huawei.hiaction.central.receiver.ClearDataReceiver;
import com.huawei.hiaction.central.receiver.NetworkChangeReceiver;
import com.huawei.hiaction.central.receiver.ScreenOnOffReceiver;
import com.huawei.hiaction.central.receiver.SettingsValueChangeObserver;
import com.huawei.hiaction.common.util.LogX;

public class DispatcherFactory {
    private static final String TAG = "DispatcherFactory";
    private static NetworkChangeReceiver networkChangeReceiver = null;
    private static SettingsValueChangeObserver userAgreementObserver;
    private static AiEngineUserAgreementObserver privacyObserver;

    /**
     * 初始化业务广播－广播处理类
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        LogX.i(TAG, "init");
        // A null context only skips registration; the dispatcher below is still initialized.
        registerBroadcast(context);
        MessageDispatcher.getInstance().init();
    }

    private static void registerBroadcast(Context context) {
        LogX.d(TAG, "registerBroadcast");
        if (context == null) {
            LogX.e(TAG, "context null, registerBroadcast failed.");
            return;
        }
        // The null check prevents a second registration of the same receiver. unregisterBroadcast
        // resets the field.
        if (networkChangeReceiver == null) {
            IntentFilter networkChangeFilter = new IntentFilter();
            networkChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkChangeReceiver = new NetworkChangeReceiver();
            context.registerReceiver(networkChangeReceiver, networkChangeFilter);
        }
        // 注册清空业务数据广播监听器
        ClearDataReceiver.register(context);
        // 注册屏幕状态广播监听器
        ScreenOnOffReceiver.register(context);
        // 注册额外的广播监听器到扩展包类 ExtraReceiverHelper.java 中
        ExtraReceiverHelper.registerExtraReceivers(context);
        // The observer is registered with notifyForDescendants false, so it reacts only to changes
        // of this exact Settings.Global key.
        if (userAgreementObserver == null) {
            userAgreementObserver = new SettingsValueChangeObserver(context);
            Uri hitouchUserAgreementUri = Settings.Global.getUriFor("hitouch_user_agreement");
            context.getContentResolver()
                .registerContentObserver(hitouchUserAgreementUri, false, userAgreementObserver);
        }
        // Same pattern as above, but the key is read from Settings.Secure rather than
        // Settings.Global.
        if (privacyObserver == null) {
            privacyObserver = new AiEngineUserAgreementObserver(context);
            Uri privacyOn = Settings.Secure.getUriFor("fusion_assistant_privacy_on");
            context.getContentResolver()
                .registerContentObserver(privacyOn, false, privacyObserver);
        }
    }

    /**
     * Undoes registerBroadcast. Each field is nulled after release, so a second call skips those
     * listeners and a later registerBroadcast can create new ones.
     */
    public static void unregisterBroadcast(Context context) {
        if (context == null) {
            LogX.e(TAG, "unregisterBroadcast error :context is null");
            return;
        }
        if (networkChangeReceiver != null) {
            context.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        ClearDataReceiver.unregister(context);
        ScreenOnOffReceiver.unregister(context);
        ExtraReceiverHelper.unregisterExtraReceivers(context);
        if (userAgreementObserver != null) {
            context.getContentResolver().unregisterContentObserver(userAgreementObserver);
            userAgreementObserver = null;
        }
        if (privacyObserver != null) {
            context.getContentResolver().unregisterContentObserver(privacyObserver);
            privacyObserver = null;
        }
    }

}
