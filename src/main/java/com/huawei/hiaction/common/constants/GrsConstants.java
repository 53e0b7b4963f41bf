package com.huawei.hiaction.common.constants;

/**
 * constants for grs.
 *
 */
public class GrsConstants {
    /**
     * GRS_KEY  prouct name, e.g. ROOT
     */
    public static final String GRS_KEY = "ROOT";

    /**
     * Private constructor; GRS_KEY is read statically, for example by UrlUtil.
     */
    private GrsConstants() {
    }
}
