package com.huawei.android.os;

import android.os.UserHandle;

/**
 * Stand-in for the vendor framework's user handle extension; hands on to Android.
 */
public class UserHandleEx {
    private UserHandleEx() {
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }
}
