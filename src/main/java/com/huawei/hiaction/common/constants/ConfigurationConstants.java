package com.huawei.hiaction.common.constants;

import android.net.Uri;

/**
 * Constant class for new configuration.
 */
public class ConfigurationConstants {
    /**
     * authority
     */
    public static final String AUTHORITY = "com.huawei.hiaction.provider.rulemanager";

    /**
     * authority uri
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * switch table uri
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "switch");

    /**
     * switch constant
     */
    public static final String SWITCH_TABLE = "switch";

    /**
     * resources update inner broadcast Action
     */
    public static final String CONFIGURATION_LOCAL_RESOURCE_UPDATE_ACTION =
            "com.huawei.hiaction.rulemanager.RESOURCE_UPDATE";

    /**
     * resources update outer broadcast Action
     */
    public static final String CONFIGURATION_OUTER_RESOURCE_QUICK_UPDATE_ACTION =
            "com.huawei.hiaction.RESOURCE_QuickUpdate";

    /**
     * hitouch package name.
     */
    public static final String HITOUCH_PACKAGE_NAME = "com.huawei.hitouch";

    /**
     * decision package name.
     */
    public static final String DECISION_PACKAGE_NAME = "com.huawei.decision";

    /**
     * decision service name.
     */
    public static final String DECISION_SERVICE = "com.huawei.decision.RuleExecutorService";

    /**
     * "_id" is the row-id column name that Android cursors and CursorAdapter expect.
     */
    public static final String ID = "_id";

    public static final String SUPPORT_DIFF = "supportdiff";

    public static final String VERSION = "version";

    public static final String BASE_VERSION = "baseversion";

    /**
     * SHA256 and ZIP_SHA256 are different keys, "sha256" and "zipSha256", and differ in case, so
     * lookups must use the exact spelling.
     */
    public static final String SHA256 = "sha256";

    public static final String ZIP_SHA256 = "zipSha256";

    public static final String IS_DIFF = "isdiff";

    public static final String TYPE = "restype";

    /**
     * PACKAGE_NAME and PACKAGE_KEY both hold "package", so a value stored under either one is read
     * back by the other.
     */
    public static final String PACKAGE_NAME = "package";

    public static final String PACKAGE_KEY = "package";

    public static final String STATUS = "status";

    public static final String URL = "url";

    public static final String IS_WIFI_ONLY = "iswifionly";

    public static final String PRE_DOWNLOAD = "predownload";

    public static final String RESOURCES_SWITCH = "resources_update_switch";

    /**
     * The key string itself names minutes as the unit, so a value stored here is read as a count
     * of minutes.
     */
    public static final String CHECK_CYCLE = "cycle_minutes";

    public static final String USER_AGREEMENT = "user_agreement";

    public static final String RESOURCE_URL = "res_url";

    /**
     * Keys here mix lowercase ("resid"), snake_case ("res_path") and camelCase, so each must be
     * copied exactly and not rebuilt from a pattern.
     */
    public static final String RESOURCE_ID = "resid";

    public static final String RESOURCE_PATH = "res_path";

    /**
     * Constructor.
     */
    private ConfigurationConstants() {
    }
}
