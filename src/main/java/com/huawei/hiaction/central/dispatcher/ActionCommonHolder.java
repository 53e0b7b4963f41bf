/*
 * Keeps one process-wide IActionCommon reference in a static field, replaced by each
 * setActionCommon call.
 */
package com.huawei.hiaction.central.dispatcher;

import com.huawei.hiaction.common.api.IActionCommon;

public class ActionCommonHolder {
    private static IActionCommon actionCommon;

    /**
     * 存储IActionCommon实例。
     *
     * @param actionCommon IActionCommon实例
     */
    public static void setActionCommon(IActionCommon actionCommon) {
        ActionCommonHolder.actionCommon = actionCommon;
    }
}
