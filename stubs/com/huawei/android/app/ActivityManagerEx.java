package com.huawei.android.app;

import android.app.ActivityManager;

/**
 * Stand-in for the vendor framework's activity manager extension; hands on to Android.
 */
public class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
