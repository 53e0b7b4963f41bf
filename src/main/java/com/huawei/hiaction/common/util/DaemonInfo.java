/*
 * A process-wide registry keyed by (package, service) pairs. One static map records whether each
 * found service should stay bound, and the other holds the DaemonServiceHelper created for it.
 * Both are plain HashMaps with no locking, shared by every caller of these static methods.
 */
package com.huawei.hiaction.common.util;

import android.util.Pair;

import java.util.HashMap;
import java.util.Set;

public class DaemonInfo {
    private static final String TAG = "DaemonInfo";
    /**
     * 存储需要持久化运行的信息
     */
    private static HashMap<Pair<String, String>, Boolean> daemonInfo = new HashMap<>();

    private static HashMap<Pair<String, String>, DaemonServiceHelper> daemonHelperInfo = new HashMap<>();

    private DaemonInfo() {
    }

    public static DaemonServiceHelper getDaemonServiceHelper(Pair<String, String> dbPairInfo) {
        if (!hasDaemonServiceHelper(dbPairInfo)) {
            LogX.e(TAG, dbPairInfo.first + "-" + dbPairInfo.second + " not in daemonHelperInfo");
            return null;
        }
        return daemonHelperInfo.get(dbPairInfo);
    }

    /**
     * Returns the live key view rather than a copy. Adding a new pair to daemonInfo while this
     * view is being iterated throws ConcurrentModificationException; replacing the value of an
     * existing pair does not.
     */
    public static Set<Pair<String, String>> getDaemonServices() {
        return daemonInfo.keySet();
    }

    /**
     * An unknown pair gives false; a known pair returns its stored value unchanged.
     */
    public static Boolean getIsNeedDaemon(Pair<String, String> dbPairInfo) {
        if (!hasServiceName(dbPairInfo)) {
            LogX.e(TAG, dbPairInfo.first + "-" + dbPairInfo.second + " not in daemonInfo");
            return false;
        }
        return daemonInfo.get(dbPairInfo);
    }

    public static boolean hasDaemonServiceHelper(Pair<String, String> dbPairInfo) {
        return daemonHelperInfo.containsKey(dbPairInfo);
    }

    public static Boolean hasServiceName(Pair<String, String> dbPairInfo) {
        return daemonInfo.containsKey(dbPairInfo);
    }

    public static void setDaemonInfo(Pair<String, String> dbPairInfo, Boolean isNeedDaemon) {
        daemonInfo.put(dbPairInfo, isNeedDaemon);
    }

    public static void setDaemonServiceHelper(Pair<String, String> dbPairInfo, DaemonServiceHelper daemonServiceHelper) {
        daemonHelperInfo.put(dbPairInfo, daemonServiceHelper);
    }

}
