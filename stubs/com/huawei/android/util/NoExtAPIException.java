package com.huawei.android.util;

/**
 * Stand-in for the vendor framework's exception for an extension API the device lacks.
 */
public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
