package com.huawei.hiaction.common.grs;

import android.content.Context;
import android.util.Log;

import com.huawei.hiaction.common.util.EnvironmentUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

/**
 * Get service address.
 *
 */
public class GrsProcess {
    private static final String TAG = "GrsProcess";
    private static final Object LOCK = new Object();
    /**
     * Guarded by LOCK. Once it is true, later init calls with other base info are ignored for the
     * life of the process.
     */
    private static boolean isInit;

    private GrsProcess() {
    }

    /**
     * Get service address.
     *
     * @param appName main application server name
     * @param serviceName sub service server name
     * @return the service address for app
     */
    public static String getServiceAddress(String appName, String serviceName) {
        LogX.i(TAG, "getServiceAddress sync");
        GrsBaseInfo grsBaseInfo = new GrsInfo().getGrsBaseInfo();
        if (grsBaseInfo == null) {
            Log.e(TAG, "grsBaseInfo is null");
            // A single space, not an empty string, is returned when no base info is available.
            return " ";
        }
        // Initialization runs before the lookup. If the app context is null, initialization is
        // skipped and the lookup still runs.
        init(EnvironmentUtil.getAppContext(), new GrsInfo().getGrsBaseInfo());
        String returnUrl = synGrsGetUrl(appName, serviceName);
        LogX.d(TAG, "Get service address from GRS: " + returnUrl + "; KEY=" + serviceName);
        return returnUrl;
    }

    /**
     * Init grs.
     *
     * @param context The context
     * @param grsBaseInfo the grs base info
     */
    public static void init(Context context, GrsBaseInfo grsBaseInfo) {
        // Both arguments are required. If either is null, this returns without marking the SDK
        // initialized, so a later call can still succeed.
        if (context == null || grsBaseInfo == null) {
            LogX.e(TAG, "context is null");
            return;
        }
        synchronized (LOCK) {
            if (!isInit) {
                GrsApi.grsSdkInit(context, grsBaseInfo);
                isInit = true;
            }
        }
    }

    /**
     * Synchronization get url of service address.
     *
     * @param appName main application server name
     * @param serviceName sub service server name
     * @return the service address for app
     */
    public static String synGrsGetUrl(String appName, String serviceName) {
        return GrsApi.synGetGrsUrl(appName, serviceName);
    }
}
