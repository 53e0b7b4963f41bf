/*
 * Holds one process-wide Context; getAppContext returns null until setAppContext has been called.
 */
package com.huawei.hiaction.common.util;

import android.content.Context;

public class EnvironmentUtil {
    private static Context sAppContext;

    private EnvironmentUtil() {}

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context appContext) {
        sAppContext = appContext;
    }
}
