package com.huawei.hiaction.central.util;

/**
 * Utility class for HiAction.
 */
public class HiActionUtil {
    /**
     * Private constructor so this utility holder cannot be instantiated.
     */
    private HiActionUtil() {
    }
}
