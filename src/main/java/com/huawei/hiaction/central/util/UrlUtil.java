/*
 * Looks up the server base address through GRS using a fixed service name and key, and wraps it in
 * an Optional so that callers must handle a missing address.
 */
package com.huawei.hiaction.central.util;

import android.text.TextUtils;

import com.huawei.hiaction.common.constants.BaseGrsConstants;
import com.huawei.hiaction.common.constants.GrsConstants;
import com.huawei.hiaction.common.grs.GrsProcess;
import com.huawei.hiaction.common.util.LogX;

import java.util.Optional;

/**
 * Url utility class.
 */
public class UrlUtil {
    /**
     * Gets the server base URL from GRS.
     *
     * @return optional object of base url
     */
    public static Optional<String> getServerBaseUrl() {
        LogX.i("UrlUtil", "UrlUtil: getServerBaseUrl");
        String serverAddress = GrsProcess.getServiceAddress(
                BaseGrsConstants.GRS_MAR_SERVICE_NAME, GrsConstants.GRS_KEY);
        // TextUtils.isEmpty is true for both null and "", so Optional.of below never receives null
        // and a failed lookup becomes Optional.empty().
        if (TextUtils.isEmpty(serverAddress)) {
            LogX.e("UrlUtil", "Illegal url.");
            return Optional.empty();
        }
        return Optional.of(serverAddress);
    }
}
