/*
 * Validates phone numbers against two fixed regular expressions and accepts a string that matches
 * either one. Null or empty input is rejected before any pattern is compiled.
 */
package com.huawei.hiaction.common.data;

import android.text.TextUtils;

import com.huawei.hiaction.common.util.LogX;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DataUtil {
    private static final String TAG = "DataUtil";

    private DataUtil() {

    }

    public static boolean isPhoneLegal(String str) throws PatternSyntaxException {
        return isChinaPhoneLegal(str) || isHongKongPhoneLegal(str);
    }

    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        if (TextUtils.isEmpty(str)) {
            LogX.e(TAG, "isChinaPhoneLegal: str is null");
            return false;
        }
        // Eleven digits in total: a three-digit prefix from the listed groups followed by exactly
        // eight digits. The pattern is compiled on every call.
        String regExp = "^((13[0-9])|(15[0-35-9])|(18[0235-9])|(17[0-8])|(147))\\d{8}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isHongKongPhoneLegal(String str) throws PatternSyntaxException {
        if (TextUtils.isEmpty(str)) {
            LogX.e(TAG, "isHongKongPhoneLegal: str is null");
            return false;
        }
        // Eight digits in total, the first being 5, 6, 8 or 9.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
