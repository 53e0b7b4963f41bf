/*
 * Checked exception for the HTTP client layer. Besides the usual message and cause constructors,
 * it has one that builds its message with String.format in the English locale from a format string
 * and its arguments.
 */
package com.huawei.hiaction.httpclient.http;

import java.util.Locale;

public class HttpException extends Exception {
    public static final String DEBUG_TAG = "sf,3705";

    public HttpException() {
        super();
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(String format, Object... objects) {
        super(String.format(Locale.ENGLISH, format, objects));
    }
}
