/*
 * Returns the root address that GrsProcess reports for a fixed service name. A null or empty
 * result becomes an empty string, so callers never receive null.
 */
package com.huawei.hiaction.common.data;

import android.text.TextUtils;

import com.huawei.hiaction.common.grs.GrsProcess;
import com.huawei.hiaction.common.util.LogX;

public class HiActionSettings {
    private static final String TAG = "HiActionSettings";

    private HiActionSettings() {

    }

    public static String getDefaultUrl() {
        String url = GrsProcess.getServiceAddress("marService", "ROOT");
        if (TextUtils.isEmpty(url)) {
            LogX.e(TAG, "getDefaultUrl: url is null");
            url = "";
        }

        return url;
    }
}
