package com.huawei.hiaction.common.util;

/**
 * TraceServiceFlow
 */
public class TraceServiceFlow {
    /**
     * RULE MANAGER
     */
    public static final String RULE_MANAGER = "TraceFlow.ruleManagerFlow";
    /**
     * PUSHMESSAGE
     */
    public static final String PUSH_MSG = "TraceFlow.PushMessageFlow";

    private TraceServiceFlow() {
    }

    /**
     * print
     *
     * @param tag     log tag.
     * @param traceName trace name
     * @param message  message detail
     */
    public static void print(String tag, String traceName, String message) {
        // Logged at debug level as "traceName: message", for example "TraceFlow.PushMessageFlow:
        // received".
        LogX.d(tag, traceName + ": " + message);
    }
}
