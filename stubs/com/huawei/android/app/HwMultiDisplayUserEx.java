package com.huawei.android.app;

import android.app.ActivityManager;

/**
 * Stand-in for the vendor framework's per-display users, on a single-display device: every display
 * shows the current user.
 */
public class HwMultiDisplayUserEx {
    private HwMultiDisplayUserEx() {
    }

    public static int getTopUserIdByDisplayType(int displayType) {
        return ActivityManager.getCurrentUser();
    }

    public static boolean isMultiDisplayUserEnable() {
        return false;
    }
}
