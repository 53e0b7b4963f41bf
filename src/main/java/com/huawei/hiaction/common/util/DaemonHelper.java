/*
 * Finds the services of system packages that declare the AI daemon action, decides from their
 * meta-data which ones must stay bound, and later binds them. parseDaemonServiceMetaConfig is the
 * entry point: for each service it closes the package's older FeatureSwitch bind switch, registers
 * the (package, service) pair in DaemonInfo as not needed, then parses the config string and sets
 * the final decision, either always on (default_open) or as answered by the package's content
 * provider (variable). Per-package start delays go into delayPackageInfo. startDaemonServices
 * reads both maps, so it must run after parsing.
 */
package com.huawei.hiaction.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiaction.common.data.FeatureSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DaemonHelper {
    private static final String TAG = "DaemonHelper";

    private static final String AI_DAEMON_ACTION = "com.huawei.hiaction.AI_DAEMON_SERVICE";

    private static final String AI_DAEMON_META_CONFIG = "com.huawei.hiaction.ai_daemon_service_config";

    private static final String AI_DAEMON_META_CONFIG_DELAY = "delay_variable";

    /**
     * The groups are greedy and matched with find():
     * "daemon_mode:fixed,daemon_status:variable,daemon_provider:com.x.p" yields "fixed",
     * "variable" and "com.x.p". Any text before daemon_mode is ignored.
     */
    private static final String MATCHER_PATTERN = "daemon_mode:(.*),daemon_status:(.*),daemon_provider:(.*)";

    private static final String AWARENESS_PACKAGE_NAME = "com.huawei.hiai";

    private static final String CONTENT_SENSOR_PACKAGE_NAME = "com.huawei.zalratra";

    private static final String DECISION_PACKAGE_NAME = "com.huawei.recsys";

    private static final String KEY_DAEMON_SWITCH = "DAEMON_SWITCH";

    private static final int SWITCH_CLOSE = 0;

    private static final String GET_DAEMON_INFO = "getDaemonInfo";

    private static volatile DaemonHelper sInstance;

    private static final Object LOCK_INIT = new Object();

    /**
     * Delay in seconds for each package name, written by delayDaemonMetaData and read by
     * startDaemonServices. All services of one package share one entry, and a later parse for the
     * same package overwrites it. It is a plain static HashMap with no locking.
     */
    private static Map<String, Integer> delayPackageInfo = new HashMap<>();

    private static Gson sGson = new Gson();

    private DaemonHelper() {
    }

    private boolean checkDaemonStatus(String packageName, String providerPackage) {
        LogX.i(TAG, "checkDaemonStatus");
        Boolean isNeedDaemon = false;
        String path = new StringBuilder("content://").append(providerPackage).toString();
        Uri sUri = Uri.parse(path);
        ContentResolver contentResolver = EnvironmentUtil.getAppContext().getContentResolver();
        if (contentResolver == null) {
            LogX.e(TAG, "checkDaemonStatus contentResolver is null");
            return false;
        }
        if (!CommonUtil.isValid(sUri, packageName)) {
            LogX.i(TAG, "The provider is Invalid");
            return false;
        }
        Bundle bundle = null;
        try {
            bundle = contentResolver.call(sUri, GET_DAEMON_INFO, null, null);
        } catch (IllegalArgumentException e) {
            LogX.e(TAG, "IllegalArgumentException: do not have such provider");
        }
        if (bundle == null) {
            LogX.e(TAG, "bundle is null");
        } else {
            String status = "CLOSED";
            try {
                status = bundle.getString(KEY_DAEMON_SWITCH, "CLOSED");
                isNeedDaemon = "OPEN".equals(status);
            } catch (Exception e) {
                LogX.e(TAG, "KeyDaemonSwitch error");
            }
            LogX.i(TAG,
                providerPackage + "-" + GET_DAEMON_INFO + "-" + KEY_DAEMON_SWITCH + ", isNeedDaemon=" + isNeedDaemon);
        }
        return isNeedDaemon;
    }

    /**
     * Parses the JSON into DaemonDataConfig and stores the delay for this device type under
     * packageName. Types are tested in the order car, phone, television, tablet, so the first true
     * check wins; a device that matches none gets the default value. When parsing fails or yields
     * null, nothing is stored and any earlier delay for the package stays.
     */
    private void delayDaemonMetaData(String strDaemonMetaConfig, String packageName) {
        LogX.i(TAG, "delayDaemonMetaData");
        DaemonDataConfig daemonDataConfig = null;
        try {
            daemonDataConfig =
                sGson.fromJson(strDaemonMetaConfig, new TypeToken<DaemonDataConfig>() {
                }.getType());
        } catch (JsonParseException ex) {
            LogX.i(TAG, "Invalid characters");
        }
        LogX.i(TAG, "Delay Daemon Information: " + strDaemonMetaConfig);
        if (daemonDataConfig == null) {
            LogX.i(TAG, "daemonDataConfig null");
        } else {
            if (CommonUtil.PhoneModel.isCar()) {
                delayPackageInfo.put(packageName, daemonDataConfig.getCar());
                LogX.i(TAG, "Car delay Daemon Time: " + daemonDataConfig.getCar());
            } else if (CommonUtil.PhoneModel.isPhone()) {
                delayPackageInfo.put(packageName, daemonDataConfig.getPhone());
                LogX.i(TAG, "Phone delay Daemon Time: " + daemonDataConfig.getPhone());
            } else if (CommonUtil.PhoneModel.isTelevision()) {
                delayPackageInfo.put(packageName, daemonDataConfig.getTv());
                LogX.i(TAG, "TV delay Daemon Time: " + daemonDataConfig.getTv());
            } else if (CommonUtil.PhoneModel.isTablet()) {
                delayPackageInfo.put(packageName, daemonDataConfig.getTablet());
                LogX.i(TAG, "Tablet delay Daemon Time: " + daemonDataConfig.getTablet());
            } else {
                delayPackageInfo.put(packageName, daemonDataConfig.getDefaultTime());
                LogX.i(TAG, "Defalut delay Daemon Time: " + daemonDataConfig.getDefaultTime());
            }
        }
    }

    /**
     * Sets the FeatureSwitch bind switch of the matching known package to 0; any other package is
     * only logged. It runs for each found service before the config is read, so the switch is
     * closed even when the config is later rejected.
     */
    private void disableOldDaemonInfo(String packageName) {
        LogX.i(TAG, "disable " + packageName + " Old DaemonInfo");
        if (CONTENT_SENSOR_PACKAGE_NAME.equals(packageName)) {
            FeatureSwitch.getInstance().setBindZalraTraSwitch(SWITCH_CLOSE);
        } else if (AWARENESS_PACKAGE_NAME.equals(packageName)) {
            FeatureSwitch.getInstance().setBindAwarenessSwitch(SWITCH_CLOSE);
        } else if (DECISION_PACKAGE_NAME.equals(packageName)) {
            FeatureSwitch.getInstance().setBindDecisionSwitch(SWITCH_CLOSE);
        } else {
            LogX.i(TAG, "disable " + packageName + " Old DaemonInfo No match");
        }
    }

    /**
     * Returns the live static map rather than a copy, so a caller's changes are seen by
     * startDaemonServices.
     */
    public static Map<String, Integer> getDelayPackageInfo() {
        return delayPackageInfo;
    }

    /**
     * 获取单实例
     *
     * @return 实例对象
     */
    public static DaemonHelper getInstance() {
        // Double-checked locking: the volatile field makes the instance created by one thread
        // visible to the others, and the second null check under LOCK_INIT stops two threads from
        // both creating one.
        if (sInstance == null) {
            synchronized (LOCK_INIT) {
                if (sInstance == null) {
                    sInstance = new DaemonHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the captured mode, status and provider in that order, or an empty list when the
     * pattern is not found. Null input is treated as "", which never matches. The pattern has
     * exactly three groups, so the list size is always 0 or 3, and a group may be an empty string.
     */
    private List<String> parseServiceConifg(String configInfo) {
        LogX.d(TAG, "parseServiceConifg");
        List<String> aiConfigList = new ArrayList<>();
        Pattern pattern = Pattern.compile(MATCHER_PATTERN);
        Matcher m = pattern.matcher(configInfo == null ? "" : configInfo);
        if (m.find()) {
            for (int i = 1; i <= m.groupCount(); i++) {
                aiConfigList.add(m.group(i));
            }
        } else {
            LogX.e(TAG, "service ai config error!");
        }
        return aiConfigList;
    }

    /**
     * 遍历所有service
     * 带有daemon标签的持久化运行处理
     */
    public void parseDaemonServiceMetaConfig() {
        LogX.i(TAG, "parseDaemonServiceMetaConfig...");
        Context context = EnvironmentUtil.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoLst;
        // 查询AI Daemon Service
        Intent intent = new Intent(AI_DAEMON_ACTION);
        // Only services of system packages come back, with their meta-data loaded so the config
        // keys below can be read.
        resolveInfoLst = packageManager.queryIntentServices(intent,
            PackageManager.MATCH_SYSTEM_ONLY | PackageManager.GET_META_DATA);
        String defaultOpenFlag = "default_open";
        String variableFlag = "variable";
        String fixedFlag = "fixed";
        for (ResolveInfo resolveInfo : resolveInfoLst) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            String packageName = serviceInfo.packageName;
            String serviceName = serviceInfo.name;
            // 切换新老框架，进行兼容处理
            disableOldDaemonInfo(packageName);
            Pair<String, String> dbPairInfo = new Pair<>(packageName, serviceName);
            // Every found service is registered as false first, so it stays known to DaemonInfo
            // even when a later check skips it. The branches below only overwrite this with the
            // final decision.
            DaemonInfo.setDaemonInfo(dbPairInfo, false);
            Bundle metaData = resolveInfo.serviceInfo.metaData;
            if (metaData == null) {
                LogX.i(TAG, "metaData is null");
                continue;
            } else if (!metaData.containsKey(AI_DAEMON_META_CONFIG)) {
                LogX.i(TAG, "Found " + serviceName + " missing meta data!");
            } else {
                // 约定的规则为daemon_mode:xxx,daemon_status:xxx,daemon_provider:xxx
                String strDaemonMetaConfig = null;
                try {
                    strDaemonMetaConfig = metaData.getString(AI_DAEMON_META_CONFIG);
                } catch (Exception e) {
                    LogX.e(TAG, "DaemomMetaConfig error");
                }
                LogX.i(TAG, "configInfo=" + strDaemonMetaConfig + ", serviceName=" + serviceName + ", packageName="
                    + packageName);
                List<String> aiConfigList = parseServiceConifg(strDaemonMetaConfig);
                int configListSize = 3;
                if (aiConfigList.isEmpty() || aiConfigList.size() < configListSize) {
                    LogX.e(TAG, "service ai config error!");
                    continue;
                }
                // Only mode "fixed" is accepted; any other mode, or a config that did not match,
                // leaves the entry false.
                if (!fixedFlag.equals(aiConfigList.get(0))) {
                    LogX.e(TAG, "service ai config mode only support fixed");
                    continue;
                }
                int strInfoId = 1;
                // default_open always ends with the entry set to true. The optional delay is found
                // in two steps: the service meta-data value under delay_variable is itself a key,
                // and that key is looked up in the application's meta-data to get the JSON for
                // delayDaemonMetaData.
                if (defaultOpenFlag.equals(aiConfigList.get(strInfoId))) {
                    String strDaemonMetaConfigDelay = null;
                    try {
                        strDaemonMetaConfigDelay = metaData.getString(AI_DAEMON_META_CONFIG_DELAY);
                    } catch (Exception e) {
                        LogX.e(TAG, "DaemonMetaConfigDelay error");
                    }
                    if (strDaemonMetaConfigDelay != null) {
                        try {
                            ApplicationInfo appInfo =
                                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                            // An application without meta-data gives a null string, which Gson
                            // parses to null, so no delay is stored.
                            String strDaemonMetaDelayInfo = appInfo.metaData == null
                                ? null : appInfo.metaData.getString(strDaemonMetaConfigDelay);
                            delayDaemonMetaData(strDaemonMetaDelayInfo, packageName);
                            DaemonInfo.setDaemonInfo(dbPairInfo, true);
                        } catch (PackageManager.NameNotFoundException e) {
                            LogX.i(TAG, "PackageManager error");
                        }
                    }
                    DaemonInfo.setDaemonInfo(dbPairInfo, true);
                } else if (variableFlag.equals(aiConfigList.get(strInfoId))) {
                    // variable asks the provider named by the third field (index 2) at parse time
                    // and stores its answer as is, so a provider that answers closed leaves the
                    // service unbound.
                    boolean isNeedDaemon = checkDaemonStatus(packageName, aiConfigList.get(configListSize - 1));
                    LogX.i(TAG, "isNeedDaemon=" + isNeedDaemon);
                    DaemonInfo.setDaemonInfo(dbPairInfo, isNeedDaemon);
                } else {
                    LogX.e(TAG, "service ai config status only support default_open or variable");
                }
            }
        }
    }

    /**
     * 启动带有daemon标签的service
     * Binds each service recorded as needing a daemon through its own helper, after its package's
     * delay in seconds, or at once when none was recorded. A service that has a helper keeps it.
     */
    public void startDaemonServices() {
        // Binds are posted to the main looper, not run on the caller's thread.
        Handler handler = new Handler(Looper.getMainLooper());
        for (Pair<String, String> dbPairInfo : DaemonInfo.getDaemonServices()) {
            if (!DaemonInfo.getIsNeedDaemon(dbPairInfo) || DaemonInfo.hasDaemonServiceHelper(dbPairInfo)) {
                continue;
            }
            DaemonServiceHelper daemonServiceHelper = new DaemonServiceHelper(dbPairInfo.first, dbPairInfo.second);
            // The helper is recorded before the bind is posted, so calling this method again
            // before the delay ends schedules no second bind for the same pair.
            DaemonInfo.setDaemonServiceHelper(dbPairInfo, daemonServiceHelper);
            Integer delay = delayPackageInfo.get(dbPairInfo.first);
            // Integer seconds times SECOND_IN_MILLIS gives a long, e.g. a delay of 5 posts the
            // bind 5000 ms later.
            handler.postDelayed(daemonServiceHelper::bindDaemonService,
                delay == null ? 0 : delay * DateUtils.SECOND_IN_MILLIS);
        }
    }

}
