package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Replacement for the route-lookup service, which is not reachable here. The address of a service
 * and key is a setting on this machine: the JVM system property grs.(serviceName).(key), for
 * example grs.marService.ROOT. With none set the answer is "".
 */
public class GrsApi {
    private GrsApi() {
    }

    /**
     * The addresses come from system properties, so there is nothing to load.
     */
    public static void grsSdkInit(Context context, GrsBaseInfo grsBaseInfo) {
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        return System.getProperty("grs." + serviceName + "." + key, "");
    }
}
