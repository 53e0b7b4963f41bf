/*
 * Sets a security-level label on a file through the platform's file-protection policy manager, and
 * does so only once. setFileLabelUtil reads the current SecurityLevel label and writes a new one
 * only when none is set. setFileLabel maps the LabelLevel to the string of the same name and
 * reports success when the manager returns 0.
 */
package com.huawei.hiaction.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.fileprotect.HwSfpPolicyManager;

/**
 * 文件标签
 */
public class FileLabelUtil {
    private static final String TAG = "FileLabelUtil";

    private static final String DIR_ORIGIN = "/data/data";

    private static final String DIR_REPLACE = "/data/user/0";

    private static final String LABEL_NAME = "SecurityLevel";

    private static final int FLAG = 0;

    private static final int SET_SUCCESS = 0;

    public enum LabelLevel {
        /**
         * S0：公开级别
         */
        S0,
        /**
         * S1：低敏级别
         */
        S1,
        /**
         * S2：中敏级别
         */
        S2,
        /**
         * S3：高敏级别
         */
        S3,
        /**
         * S4：核心级别
         */
        S4
    }

    private static final String LABEL_VALUE_S0 = "S0";

    private static final String LABEL_VALUE_S1 = "S1";

    private static final String LABEL_VALUE_S2 = "S2";

    private static final String LABEL_VALUE_S3 = "S3";

    private static final String LABEL_VALUE_S4 = "S4";

    /**
     * Obtained once when the class loads; setFileLabelUtil stops early when it is null.
     */
    private static HwSfpPolicyManager sPolicyManager = HwSfpPolicyManager.getDefault();

    private static String getFileLabel(Context context, String filepath) {
        return sPolicyManager.getLabel(context, filepath, LABEL_NAME);
    }

    /**
     * A null labelLevel throws NullPointerException at the switch. Every constant has its own
     * case, so a non-null level never reaches default.
     */
    private static boolean setFileLabel(Context context, String filepath, LabelLevel labelLevel) {
        int retCode = 0;
        switch (labelLevel) {
            case S0:
                retCode = sPolicyManager.setLabel(context, filepath, LABEL_NAME, LABEL_VALUE_S0, FLAG);
                break;
            case S1:
                retCode = sPolicyManager.setLabel(context, filepath, LABEL_NAME, LABEL_VALUE_S1, FLAG);
                break;
            case S2:
                retCode = sPolicyManager.setLabel(context, filepath, LABEL_NAME, LABEL_VALUE_S2, FLAG);
                break;
            case S3:
                retCode = sPolicyManager.setLabel(context, filepath, LABEL_NAME, LABEL_VALUE_S3, FLAG);
                break;
            case S4:
                retCode = sPolicyManager.setLabel(context, filepath, LABEL_NAME, LABEL_VALUE_S4, FLAG);
                break;
            default:
                break;
        }
        LogX.d(TAG, "setLabel retCode:" + retCode);
        return retCode == SET_SUCCESS;
    }

    public static void setFileLabelUtil(Context context, String filepath, LabelLevel labelLevel) {
        LogX.i(TAG, "start set file label");
        if (sPolicyManager == null) {
            LogX.e(TAG, "no default policy manager");
            return;
        }
        if (context == null) {
            LogX.e(TAG, "context is null");
            return;
        }
        if (!StreamUtil.FileUtil.checkFileExist(filepath)) {
            LogX.e(TAG, "file is not valid");
            return;
        }
        // Any non-empty existing label is kept. Both the existence check and this read use the
        // path as given, before the rewrite below.
        String label = getFileLabel(context, filepath);
        if (!TextUtils.isEmpty(label)) {
            LogX.i(TAG, "file label already set");
            return;
        }
        // 将/data/data路径替换为/data/user/0
        if (filepath.startsWith(DIR_ORIGIN)) {
            // String.replace rewrites every occurrence, not just the prefix, e.g.
            // "/data/data/p/files/a.db" becomes "/data/user/0/p/files/a.db".
            filepath = filepath.replace(DIR_ORIGIN, DIR_REPLACE);
        }
        if (setFileLabel(context, filepath, labelLevel)) {
            // The label is read back only for the debug log.
            label = getFileLabel(context, filepath);
            LogX.d(TAG, "file label:" + label);
        } else {
            LogX.e(TAG, "set file label failed");
        }
    }


}
