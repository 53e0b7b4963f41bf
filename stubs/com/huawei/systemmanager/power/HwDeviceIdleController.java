package com.huawei.systemmanager.power;

import android.os.RemoteException;

/**
 * Stand-in for the vendor power manager's idle whitelist. This device has no vendor power saving,
 * so there is nothing to exempt an app from.
 */
public class HwDeviceIdleController {
    private HwDeviceIdleController() {
    }

    public static void addPowerSaveWhitelistApp(String packageName) throws RemoteException {
    }
}
