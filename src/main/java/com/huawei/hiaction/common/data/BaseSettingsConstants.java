/*
 * Holds the key names and values shared by BaseHiActionSettings for its single preferences file:
 * property keys, switch values and the default service flag. Keys handled by that class's
 * notifyChange trigger broadcasts; the rest are stored without one.
 */
package com.huawei.hiaction.common.data;

public class BaseSettingsConstants {
    public static final String PERSIST_DATA_NAME = "common_property";

    public static final String PROPERTY_KEY_COMMON_PHONE = "comm_phone";

    public static final String PROPERTY_KEY_COMMON_CLOUD_BACKUP = "comm_cloudBackup";

    public static final String PROPERTY_KEY_COMMON_USER_ID = "comm_userId";

    public static final String PROPERTY_KEY_COMMON_DEVICE_ID = "comm_deviceId";

    public static final String PROPERTY_KEY_BATCH_SET = "batchSet";

    public static final String PROPERTY_KEY_DEFAULT_URL = "comm_default_url";

    public static final String PROPERTY_KEY_USER_AGREEMENT_HITOUCH = "hitouch_user_agreement";

    public static final String PROPERTY_KEY_USER_AGREEMENT_HIBOARD = "hiboard_user_agreement";

    public static final String PROPERTY_KEY_SERVICE_FLAG = "serviceFlag";

    /**
     * Default serviceFlag used when none is stored; enableType rewrites the character at index
     * type-1. Its first two positions are '0', so types 1 and 2 start disabled.
     */
    public static final String SERVICE_FLAG = "0011111111111111111111111111111111111111111111111111111111111111";

    public static final String BING_PHONE_KEY = "bindPhone";

    public static final String UNBIND_PHONE_KEY = "unbindPhone";

    public static final String DIGEST_HISTORY = "digest_reading_position";

    /**
     * Prefix for per-type enable keys. The three ENABLE_*_KEY values append a type digit, and only
     * those three are matched in notifyChange. Other keys built from this prefix produce no
     * broadcast.
     */
    public static final String COMMON_ENABLE = "comm_enable_";

    /**
     * enableType accepts only these two values and writes '0' or '1' into the flag to match.
     */
    public static final int DISABLE_DEFAULT = 0;

    public static final int ENABLE_DEFAULT = 1;

    /**
     * Sentinel type passed to enableCloudSync to target PROPERTY_KEY_COMMON_CLOUD_BACKUP instead
     * of a per-type key.
     */
    public static final int ALL_CLOSED = 10000;

    public static final String ENABLE_EXPRESS_KEY = COMMON_ENABLE + "1";

    public static final String ENABLE_DIGEST_KEY = COMMON_ENABLE + "2";

    public static final String ENABLE_GOODS_KEY = COMMON_ENABLE + "3";

    public static final String PHONE_TOKEN_KEY = "phone_token";

    public static final String HITOUCH_DIGEST_HAS_COLLECTED = COMMON_ENABLE + "Hitouch_collect";

    public static final String HITOUCH_HAS_BEEN_USED = COMMON_ENABLE + "Hitouch_used";

    public static final String HITOUCH_DIGEST_HAS_POP_TIPS = "judgeDigestIntelligentTips";

    public static final String HITOUCH_IM_HAS_POP_TIPS = "judgeIMSIntelligentTips";

    public static final String HITOUCH_SWITCH = COMMON_ENABLE + "Hitouch_switch_state";

    public static final String FUSION_ASSISTANT_WIFI_AUTO_UPDATE = "fusion_assistant_wifi_auto_update_on";

    public static final String AI_ENGINE_USER_AGREEMENT_SWITCH = "fusion_assistant_privacy_on";

    public static final String KEY_PRIVACY_STATE = "privacy_agree_state";

    private BaseSettingsConstants() {
    }
}
