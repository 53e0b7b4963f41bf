package com.huawei.hms.framework.network.grs;

/**
 * Replacement for the route-lookup SDK's base info: the caller's app name and versions.
 */
public class GrsBaseInfo {
    private String appName;

    private String androidVersion;

    private String romVersion;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }
}
