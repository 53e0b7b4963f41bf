/*
 * Holds GRS service names, lookup keys and relative paths. GRS_MAR_SERVICE_NAME is the one UrlUtil
 * passes to GrsProcess, and the path constants begin with a slash.
 */
package com.huawei.hiaction.common.constants;

/**
 * constants for grs.
 */
public class BaseGrsConstants {
    /**
     * A single space, not an empty string, so TextUtils.isEmpty returns false for it.
     */
    public static final String INVALID_STRING = " ";

    public static final String APP_NAME = "hiaicloud";
    public static final String GRS_MAR_SERVICE_NAME = "marService";
    public static final String GRS_PUSH_LONG_MSG_KEY = "pushLongMsgServer";
    public static final String GRS_PUSH_CHANNEL_KEY = "pushChannelServer";
    public static final String GRS_HITOUCH_SERVER_KEY = "hiTouchServer";
    public static final String GRS_UNIFIED_ACCESS_SERVICE_NAME = "unifiedAccessService";
    public static final String GRS_DIGEST_SERVER_KEY = "digestServer";
    public static final String LONG_MESSAGE_INTERFACE = "/channel/v1/message/";
    public static final String GRS_HITOUCH_PUSH_SERVICE_NAME = "com.huawei.hiaction";
    /**
     * Ends in "msgid=", so a message id concatenated right after it becomes the query value, for
     * example "...querymsg?msgid=42".
     */
    public static final String PUSH_AGENT_MESSAGE_GET_INTERFACE = "/channel/v1/msg/querymsg?msgid=";
    public static final String PUSH_AGENT_MESSAGE_POST_INTERFACE = "/common/channel/v2/msg/querymsg";
    public static final String DIGEST_HTML = "/hiTouch/web/v1/index.html";

    private BaseGrsConstants() {
    }
}
