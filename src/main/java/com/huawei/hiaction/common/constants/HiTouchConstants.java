/*
 * Holds the message tag and the action key strings used with HiTouch, and the private constructor
 * prevents instances.
 */
package com.huawei.hiaction.common.constants;

/**
 * constants for hitouch.
 */
public class HiTouchConstants {
    public static final String HITOUCH_MESSAGE_TAG = "msg";
    /**
     * Both values here are plain keys, not dotted broadcast actions like those in
     * HiActionConstants.
     */
    public static final String HITOUCH_PUSH_ACTION = "hitouch_push_action";
    public static final String HITOUCH_RULE_MANAGER_ACTION = "hitouch_rulemanager_action";

    /**
     * Constant class.
     */
    private HiTouchConstants() {
    }
}
