/*
 * Holds three string keys as public constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.huawei.hiaction.common.data;

public class SettingsConstants {

    private SettingsConstants() {
    }

    public static final String RESOURCE_UPDATE_KEY = "hitouch_user_agree_resource_update";
    public static final String PRESS_POWER_KEY_WAKEUP_APP = "press_powerkey_wakeup_app";
    public static final String GET_SERIAL_NUMBER = "get_serial_number";

}
