/*
 * Gathers shared string identifiers (property keys, package names, broadcast actions, intent extra
 * keys) and integer codes (HiTouch screen types, request result codes, cloud service type ids and
 * recognition item ids). Senders and receivers match these by equal value, so changing a literal
 * here breaks any component that still uses the old one.
 */
package com.huawei.hiaction.common.constants;

/**
 * constants for hiaction.
 */
public class HiActionConstants {
    public static final String PROPERTY_UPDATE_DEVICE_INFO = "property_update_deviceinfo";
    public static final String PROPERTY_UPDATE_DEVICE_INFO_UDID = "property_update_deviceinfo_udid";
    public static final String PROPERTY_PUSH_UPLOAD_PUSH_ID_IDS = "property_upload_pushId_ids";
    public static final String PROPERTY_XCHANNEL_UPLOAD_CHANNEL_ID = "property_upload_channelId";
    public static final String PUSH_ACCESS_KEY = "hiactionAK";
    public static final String HIBOARD_PACKAGENAME = "com.huawei.intelligent";
    /**
     * Holds the same value as ConfigurationConstants.HITOUCH_PACKAGE_NAME, but the two are
     * separate fields, so changing one leaves the other as it was.
     */
    public static final String HITOUCH_PACKAGE_NAME = "com.huawei.hitouch";
    // broadcast for hiAction
    // EXPRESS
    public static final String PUSH_EXPRESS_ACTION = "com.huawei.hiaction.EXPRESS";
    // DIGEST
    public static final String PUSH_DIGEST_ACTION = "com.huawei.hiaction.DIGEST";
    // IM
    public static final String ENABLE_CARD_ACTION = "com.huawei.hiaction.enablecard";
    public static final String CHANNEL_ID_KEY = "channelId";
    public static final String MESSAGE_PIPE_MESSAGE = "message";
    /**
     * The unbind action includes ".central." in its prefix and the bind action below does not, so
     * the two strings do not differ only in "un".
     */
    public static final String PUSH_UNBIND_PHONE_ACTION = "com.huawei.hiaction.central.unbindphone";
    public static final String BING_PHONE_ACTION = "com.huawei.hiaction.bindphone";
    public static final String MESSAGE_PIPE_KEY = "destaction";
    public static final String MESSAGE_PIPE_ACTION = "com.huawei.hiaction.MESSAGE_PIPE";
    /**
     * Uses a different prefix from the other actions here, so a filter that matches on the shared
     * prefix would miss it.
     */
    public static final String PUSH_RESOURCE_ACTION = "com.huawei.hiai.RESOURCE";
    public static final String USER_AGREEMENT_ACTION = "com.huawei.hiaction.user_agreement";
    public static final String USER_XCHANNEL_READY_ACTION = "com.huawei.hiaction.xchannel_ready";
    public static final String BROADCAST_EXPRESS_CABINET = "com.huawei.hiaction.express_cabinet";

    /**
     * For isscreen int type value on HiTouch
     */
    public static final int IM_SCREEN = 0;
    /**
     * IM_SCREEN (0) and DIGEST_SCREEN (1) are the two values of the HiTouch screen-type int.
     */
    public static final int DIGEST_SCREEN = 1;

    // error code
    public static final int HIACTION_REQUEST_SUCCESS = 0;
    /**
     * Codes are not contiguous: 0 for success, 101 to 109, then 1010, 1020, 1040, 1050 and 1090,
     * plus a 520 to 524 block. A range check such as code > 100 mixes these groups, so compare
     * against the named constants.
     */
    public static final int HIACTION_REQUEST_ERROR = 101;
    public static final int HIACTION_REQUEST_EXIST = 102;
    public static final int HIACTION_REQUEST_LIMIT = 103;
    public static final int HIACTION_ILLEGAL_PHONE_NUMBER = 104;
    public static final int HIACTION_ERROR_VERIFY_CODE = 105;
    public static final int HIACTION_REQUEST_MAX_SIZE = 106;
    public static final int HIACTION_REQUEST_UNKNOW_SCENE = 107;
    public static final int HIACTION_REQUEST_TYPE_ERROR = 108;
    public static final int HIACTION_REQUEST_IMEI_ERROR = 109;
    /**
     * 1010 follows 109 in this list but is numerically larger than every code in the 520 block.
     */
    public static final int HIACTION_BIND_PHONE_REPEAT_ERROR = 1010;
    public static final int HIACTION_REQUEST_PHONE_TOKEN_ERROR = 1020;
    public static final int HIACTION_REQUEST_PARAM_ERROR = 1090;
    public static final int HIACTION_BIND_OVER_FIVE = 1040;
    public static final int HIACTION_BIND_OVER_HUNDRED = 1050;
    public static final int HIACTION_NETWORK_UNAVAILABLE = 520;
    public static final int HIACTION_SERVICE_DISCONNECTED = 521;
    public static final int HIACTION_SERVICE_CONNECTED = 522;
    public static final int HIACTION_REQUEST_ERROR_PARAM_ERROR = 523;
    public static final int HIACTION_INNER_ERROR = 524;

    public static final String HITOUCH_HAS_BEEN_USED_ACTION = "com.huawei.hiaciton.Hitouch_used";
    public static final String HITOUCH_DIGEST_COLLECT_ACTION = "com.huawei.hiaciton.Hitouch_collect";
    public static final String HITOUCH_DIGEST_HAS_POP_TIPS_ACTION = "com.huawei.hiaciton.judgeDigestIntelligentTips";
    public static final String HITOUCH_IM_HAS_POP_TIPS_ACTION = "com.huawei.hiaciton.judgeIMSIntelligentTips";
    public static final String HITOUCH_SWITCH_ACTION = "com.huawei.hiaciton.hitouch_switch";

    // for cloud start service
    public static final int HIACTION_SERVICE_START = 0;
    public static final int HIACTION_SERVICE_EXPRESS = 1;
    public static final int HIACTION_SERVICE_DIGEST = 2;
    public static final int HIACTION_SERVICE_GOODS = 3;
    /**
     * Service type ids 1 to 3 lie between START (0) and END (20), so 4 to 19 are unassigned here.
     */
    public static final int HIACTION_SERVICE_END = 20;

    // ocr items
    public static final int HIACTION_OCR_RECOGNITION = 1001;
    /**
     * The recognition items use 1001 and 1002, which do not collide with any of the error codes
     * above.
     */
    public static final int HIACTION_TEXT_RECOGNITION = 1002;

    public static final int STRING_LENGTH_MAX = 4096;

    /**
     * Constructor.
     */
    private HiActionConstants() {
    }
}
