/*
 * Starts the text-flow service in one of two ways, depending on whether the device runs as a
 * headless car system user: that case dispatches an event for the current user directly, and all
 * others bind a helper service.
 */
package com.huawei.hiaction.central.util;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.hiaction.central.action.EventManager;
import com.huawei.hiaction.central.helper.ZalraTraHelper;
import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;

/**
 * Text flow utility class.
 */
public class TextFlowUtil {
    /**
     * Initialize the service.
     *
     * @param context context
     */
    public static void initService(Context context) {
        LogX.i("TextFlowUtil", "initService");
        // Exactly one branch runs, so no bind happens on a headless car system user, and no event
        // is dispatched otherwise.
        if (CommonUtil.PhoneModel.isCarHeadlessSystemUser()) {
            // The Bundle is empty, so the event carries only the context and the current user id.
            EventManager.getInstance().dispatchEvent(context, ActivityManagerEx.getCurrentUser(), new Bundle());
        } else {
            ZalraTraHelper.bindZalraTra(context);
        }
    }
}
