package com.huawei.hiaction.central.util;

import android.content.Context;

import com.huawei.hiaction.common.util.LogX;

/**
 * Adapt capability of HiAction.
 */
public class ActionAdapterUtil {
    /**
     * init  Actionadapter
     *
     * @param context context
     */
    public static void init(Context context) {
        LogX.i("ActionAdapterUtil", "init");
        // All real setup is delegated here, so ActionAdapterUtil.init only logs and forwards the
        // context.
        TextFlowUtil.initService(context);
    }
}
