package com.huawei.hiaction.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Optional;

/**
 * LogX Utility class
 */
public final class LogX {
    /**
     * Joins the version to the caller's tag in getCommonTag.
     */
    private static final String SEPARATOR_TEXT = "_";
    private static final String TAG = "HiAction_";
    private static String versionName;
    /**
     * Both flags are set only once, by the static block at class load. They cannot change while
     * the process runs.
     */
    private static boolean mIsVerboseLogCanPrint = false; // Flag to allow verbose logs
    private static boolean mIsDebugLogCanPrint = false; // Flag to allow debug logs

    static {
        // Debug and verbose output is enabled only when both properties hold. Error, warn, info
        // and wtf always print.
        if (SystemPropertiesUtil.isBetaType() && SystemPropertiesUtil.isDebugOn()) {
            mIsDebugLogCanPrint = true;
            mIsVerboseLogCanPrint = true;
        }
    }

    private LogX() {
    }

    /**
     * Log debug message
     *
     * @param tag Class method name
     * @param msg Print information
     */
    public static void d(String tag, String msg) {
        // This check comes before the tag is built, so suppressed debug calls skip the version
        // lookup.
        if (mIsDebugLogCanPrint) {
            // The "" + msg concatenation never yields null, so a null msg is logged as the text
            // "null".
            Log.d(getCommonTag() + tag, "" + msg);
        }
    }

    /**
     * Log error message
     *
     * @param tag Class method name
     * @param msg Print information
     */
    public static void e(String tag, String msg) {
        Log.e(getCommonTag() + tag, "" + msg);
    }

    /**
     * The tag takes the form TAG + version + "_" + tag. For example, version "2.1" and tag "Foo"
     * give "HiAction_2.1_Foo".
     */
    private static String getCommonTag() {
        // The lookup is retried on every call while the version is empty and cached once it is
        // found.
        if (TextUtils.isEmpty(versionName)) {
            getVersionName();
        }
        return TAG + versionName + SEPARATOR_TEXT;
    }

    private static void getVersionName() {
        Optional<String> optional = SystemPropertiesUtil.getApkVersion(EnvironmentUtil.getAppContext());
        // The cached version is written only when a value is present, so an empty result leaves it
        // unset for the next retry.
        optional.ifPresent(name -> versionName = name);
    }

    /**
     * Log info message
     *
     * @param tag Class method name
     * @param msg Print information
     */
    public static void i(String tag, String msg) {
        Log.i(getCommonTag() + tag, "" + msg);
    }

    /**
     * Verbose Log
     *
     * @param tag Class method name
     * @param msg Print information
     */
    public static void v(String tag, String msg) {
        // Verbose output follows the same beta-and-debug switch as debug output.
        if (mIsVerboseLogCanPrint) {
            Log.v(getCommonTag() + tag, "" + msg);
        }
    }

    /**
     * Log warn message
     *
     * @param tag Class method name
     * @param msg Print information
     */
    public static void w(String tag, String msg) {
        Log.w(getCommonTag() + tag, "" + msg);
    }

    /**
     * Log wtf message
     *
     * @param tag Class method name
     * @param msg Print information
     */
    public static void wtf(String tag, String msg) {
        Log.wtf(getCommonTag() + tag, "" + msg);
    }

    /**
     * Log error message
     *
     * @param tag Class method name
     * @param msg Print information
     * @param tr Throwable
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(getCommonTag() + tag, "" + msg, tr);
    }

    /**
     * Log info message
     *
     * @param tag Class method name
     * @param msg Print information
     * @param tr Throwable
     */
    public static void i(String tag, String msg, Throwable tr) {
        Log.i(getCommonTag() + tag, "" + msg, tr);
    }

    /**
     * Log warn message
     *
     * @param tag Class method name
     * @param tr Throwable
     */
    public static void w(String tag, Throwable tr) {
        // An empty message is passed so that only the tag and the throwable are logged.
        Log.w(getCommonTag() + tag, "", tr);
    }

    /**
     * Log wtf message
     *
     * @param tag Class method name
     * @param tr Throwable
     */
    public static void wtf(String tag, Throwable tr) {
        Log.wtf(getCommonTag() + tag, "", tr);
    }

    /**
     * Log debug message
     *
     * @param tag Class method name
     * @param msg Print information
     * @param tr Throwable
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (mIsDebugLogCanPrint) {
            Log.d(getCommonTag() + tag, "" + msg, tr);
        }
    }

    /**
     * Log warn message
     *
     * @param tag Class method name
     * @param msg Print information
     * @param tr Throwable
     */
    public static void w(String tag, String msg, Throwable tr) {
        Log.w(getCommonTag() + tag, "" + msg, tr);
    }

    /**
     * Log wtf message
     *
     * @param tag Class method name
     * @param msg Print information
     * @param tr Throwable
     */
    public static void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(getCommonTag() + tag, "" + msg, tr);
    }
}
