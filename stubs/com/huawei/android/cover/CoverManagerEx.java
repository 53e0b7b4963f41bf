package com.huawei.android.cover;

/**
 * Stand-in for the vendor framework's phone-cover state: open unless the JVM system property
 * cover.state is set to "closed".
 */
public class CoverManagerEx {
    private CoverManagerEx() {
    }

    public static boolean isCoverOpen() {
        return !"closed".equals(System.getProperty("cover.state"));
    }
}
