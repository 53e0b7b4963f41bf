/*
 * Holds shared marker strings; the private constructor stops instantiation.
 */
package com.huawei.hiaction.common.constants;

/**
 * CommonConstants.
 *
 */
public class CommonConstants {
    public static final String INVALID_THIRD_VOICE_ASSISTANT = "InvalidPackageName";

    public static final String INVALID_CALL_METHOD = "InvalidCallMethod";

    /**
     * Zero-length, unlike BaseGrsConstants.INVALID_STRING, which is one space.
     */
    public static final String EMPTY_STRING = "";

    private CommonConstants() {

    }
}
