package com.huawei.android.os;

import android.os.UserManager;

/**
 * Stand-in for the vendor framework's user manager extension; hands on to Android.
 */
public class UserManagerEx {
    private UserManagerEx() {
    }

    public static boolean isAdminUser(UserManager userManager) {
        return userManager.isAdminUser();
    }
}
