package com.huawei.hiaction.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Tools to get system properties
 */
public class SystemPropertiesUtil {
    /**
     * property: persist.sys.huawei.debug.on
     */
    private static final String PROPERTY_DEBUG_ON = "persist.sys.huawei.debug.on";

    /**
     * property: on
     */
    private static final String DEBUG_ON = "1";

    /**
     * property: off
     */
    private static final String DEBUG_OFF = "0";

    /**
     * property: ro.logsystem.usertype
     */
    private static final String PROPERTY_LOG_USER_TYPE = "ro.logsystem.usertype";

    /**
     * Values of ro.logsystem.usertype. Only CHINA_BETA and OVERSEA_BETA count as beta;
     * CHINA_RELEASE is only used as the default.
     */
    private static final String CHINA_RELEASE = "1";

    private static final String CHINA_BETA = "3";

    private static final String OVERSEA_BETA = "5";

    private static final String TAG = "SystemPropertiesUtil";

    /**
     * Loaded by reflection. On a device without this class, each getter returns the caller's
     * default.
     */
    private static final String SYSTEM_PROPERTY = "com.huawei.android.os.SystemPropertiesEx";

    private static final String METHOD_GET_PROP = "get";

    private static final String METHOD_GET_INT = "getInt";

    private static final String METHOD_GET_BOOLEAN = "getBoolean";

    /**
     * network isolation status
     */
    public static final String PROPERTY_NETWORK_ISOLATION = "hw_mc.hiaibase.disable_network_funcation";

    private SystemPropertiesUtil() {
    }

    /**
     * get the apk version in string format.
     *
     * @param context context
     * @return apk version
     */
    public static Optional<String> getApkVersion(Context context) {
        if (context == null) {
            // when context is null,no need to check
            return Optional.empty();
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) { // protect code for PackageManager
            LogX.e(TAG, "getApkVersion: pm is null");
            return Optional.empty();
        }
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) { // protect code for PackageManager
                return Optional.empty();
            }
            return Optional.of(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is swallowed and the method falls through to an empty result.
            LogX.e(TAG, "failed to get versionCode!");
        }
        return Optional.empty();
    }

    /**
     * get boolean propertiy
     *
     * @param key   key
     * @param value def Value
     * @return props presence?props:defValue
     */
    public static boolean getBooleanProp(String key, boolean value) {
        boolean defValue = value;
        Object report;
        try {
            Class<?> spClz = Class.forName(SYSTEM_PROPERTY);
            Method method = spClz.getDeclaredMethod(METHOD_GET_BOOLEAN, String.class, boolean.class);
            // A new instance is made on every call. Without an accessible no-argument constructor,
            // the default is returned.
            Object newInstance = spClz.newInstance();
            report = method.invoke(newInstance, key, defValue);
            // A non-Boolean result, including null, keeps the default.
            if (report instanceof Boolean) {
                defValue = (Boolean) report;
            }
            Log.d(TAG, "isPropBooleanTrue: boolean value is " + defValue);
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException
                | ClassNotFoundException error) {
            // do not do anything
            Log.e(TAG, "getBooleanProp get Error:");
        }
        return defValue;
    }

    /**
     * get int prop
     *
     * @param key   key
     * @param value defaulit value
     * @return prop
     */
    public static int getIntProp(String key, int value) {
        int defValue = value;
        Object report;
        try {
            Class<?> spClz = Class.forName(SYSTEM_PROPERTY);
            Method method = spClz.getDeclaredMethod(METHOD_GET_INT, String.class, int.class);
            Object newInstance = spClz.newInstance();
            report = method.invoke(newInstance, key, defValue);
            // A non-Integer result, including null, keeps the default.
            if (report instanceof Integer) {
                defValue = (Integer) report;
            }
            Log.i(TAG, "getIntProp: int vlaue is " + defValue);
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException
                | ClassNotFoundException error) {
            // do not do anything
            Log.e(TAG, "getIntProp get Error:");
        }
        return defValue;
    }

    /**
     * get properties
     *
     * @param key    key
     * @param defval def value
     * @return def value
     */
    public static String getProp(String key, String defval) {
        String defValue = defval;
        Object prop;
        try {
            Class<?> spClz = Class.forName(SYSTEM_PROPERTY);
            Method method = spClz.getDeclaredMethod(METHOD_GET_PROP, String.class, String.class);
            Object newInstance = spClz.newInstance();
            prop = method.invoke(newInstance, key, defValue);
            if (prop instanceof String) {
                defValue = (String) prop;
            }
            // An empty property value counts as unset, and the method falls through to return
            // defval.
            if (!TextUtils.isEmpty(defValue)) {
                return defValue;
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException
                | ClassNotFoundException error) {
            // do not do anything
            Log.e(TAG, "getProp get Error:");
        }

        // Also reached after any reflection failure.
        return defval;
    }

    /**
     * check current license is beta or not
     *
     * @return The return value must not be null
     */
    public static boolean isBetaType() {
        // A missing or unreadable property counts as release, so the result is false.
        String logUserType = getProp(PROPERTY_LOG_USER_TYPE, CHINA_RELEASE);
        Log.i(TAG, "logUserType is:" + logUserType);
        return CHINA_BETA.equals(logUserType) || OVERSEA_BETA.equals(logUserType);
    }

    /**
     * check current debug On Flag is On or Off
     *
     * @return The return value must not be null
     */
    public static boolean isDebugOn() {
        String debugOnFlag = getProp(PROPERTY_DEBUG_ON, DEBUG_OFF); // defaulit is "0"
        Log.i(TAG, "debugOnFlag is:" + debugOnFlag);
        // Only the exact value "1" enables debug.
        return DEBUG_ON.equals(debugOnFlag);
    }
}
