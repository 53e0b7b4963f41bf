/*
 * Keeps one process-wide GrsBaseInfo. Each construction creates it if it is absent, then fills it
 * with a fixed app name, the Android release and a ROM version read from a system property with
 * "unknown" as the default. getGrsBaseInfo returns that shared object.
 */
package com.huawei.hiaction.common.grs;

import android.os.Build;

import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

/**
 * Base GrsInfo get class.
 *
 */
public class BaseGrsInfo {
    private static final String TAG = "BaseGrsInfo";

    private static final String PROPERTY_ROM_VERSION = "ro.build.version.emui";
    private static final String UNKNOWN = "unknown";
    private static String androidVersion = Build.VERSION.RELEASE;
    /**
     * Read once when the class loads, so a later change to the property is not seen.
     */
    private static String romVersion = CommonUtil.getSysProperty(PROPERTY_ROM_VERSION, UNKNOWN);
    protected static volatile GrsBaseInfo sGrsBaseInfo;


    public BaseGrsInfo() {
        LogX.d(TAG, "getGrsBaseInfo");
        if (sGrsBaseInfo == null) {
            sGrsBaseInfo = new GrsBaseInfo();
        }
        // These setters run on every construction, so each new instance rewrites the shared
        // object's fields even when it already existed.
        sGrsBaseInfo.setAppName("hiaicloud");
        sGrsBaseInfo.setAndroidVersion(androidVersion);
        sGrsBaseInfo.setRomVersion(romVersion);
    }

    /**
     * Get grs base info.
     *
     * @return Grs base info
     */
    public GrsBaseInfo getGrsBaseInfo() {
        return sGrsBaseInfo;
    }
}
