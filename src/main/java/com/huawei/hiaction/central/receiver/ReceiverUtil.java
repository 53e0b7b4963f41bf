package com.huawei.hiaction.central.receiver;

/**
 * Tools for receiving broadcast
 */
public class ReceiverUtil {
    /**
     * Placeholder method, do nothing here
     */
    public static void noOp() {
        // No code here.
    }
}
