package com.huawei.hiaction.common.grs;

/**
 * Public Grsinfo.
 *
 */
public class GrsInfo extends BaseGrsInfo {
}
