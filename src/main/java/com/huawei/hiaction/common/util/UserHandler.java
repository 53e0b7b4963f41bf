/*
 * Holds one process-wide flag saying whether operations on the current user are allowed. init sets
 * it from whether the current user is an admin user, except on devices whose headless-system-user
 * property is true, where init returns early. isUserSupported only reads the flag, so it returns
 * true before init runs or when init fails.
 */
package com.huawei.hiaction.common.util;

import android.content.Context;
import android.os.UserManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserManagerEx;

/**
 *  Handler for deal with current user.
 */
public final class UserHandler {
    private final static String TAG = "UserHandler";
    private static final String HEADLESS_SYSTEM_USER = "ro.fw.mu.headless_system_user";

    /**
     * Volatile so that a value written by init on one thread is seen by readers on other threads.
     */
    private static volatile boolean isUserSupported = true;


    private UserHandler() {
    }

    /**
     * Initialize user handler.
     *
     * @param context context.
     */
    public static void init(Context context) {
        // The property is checked before the context, so on headless devices a null context is
        // accepted without any error log.
        if (isHeadlessSystemUser()) {
            LogX.i(TAG, "Current device support headless, ignore user check.");
            return;
        }
        if (context == null) {
            LogX.e(TAG, "Cant init cause by null context.");
            return;
        }
        Object usrMgrTemp = context.getSystemService(Context.USER_SERVICE);
        if (usrMgrTemp instanceof UserManager) {
            isUserSupported = UserManagerEx.isAdminUser((UserManager) usrMgrTemp);
            LogX.i(TAG, "Operation on current user is supported: " + isUserSupported);
        } else {
            LogX.e(TAG, "Get userManager failed.");
        }
    }

    private static boolean isHeadlessSystemUser() {
        return SystemPropertiesEx.getBoolean(HEADLESS_SYSTEM_USER, false);
    }

    /**
     * Check if current user is supported.
     *
     * @return true if is support.
     */
    public static boolean isUserSupported() {
        return isUserSupported;
    }
}
