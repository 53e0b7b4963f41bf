/*
 * Empty register and unregister hooks that DispatcherFactory calls alongside its own receivers;
 * neither does anything.
 */
package com.huawei.hiaction.central.dispatcher;

import android.content.Context;

public class ExtraReceiverHelper {

    public static void registerExtraReceivers(Context context) {
    }


    public static void unregisterExtraReceivers(Context context) {
    }

}
