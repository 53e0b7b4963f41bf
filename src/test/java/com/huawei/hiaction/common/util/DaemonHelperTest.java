/*
 * Installs system packages whose services answer the AI daemon action and carry a comma-separated
 * key:value config, then runs the config parse directly or through app start. The checks read back
 * per-service flags in DaemonInfo, the start delay picked by device type from app meta-data, and
 * the CommonUtil bind switches that a parsed package turns off. They also follow the timed start
 * of daemon services on the main looper. In these tests, a fixed mode with default_open status, or
 * a variable status whose provider answers OPEN, marks a service as needing the daemon.
 */
package com.huawei.hiaction.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.huawei.hiaction.AnsweringProvider;
import com.huawei.hiaction.HiActionApplication;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Daemon service config parsed at app start from the system services that declare the AI daemon
 * action.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonHelperTest {
    /**
     * Service meta-data key whose value is the daemon config string.
     */
    private static final String CONFIG = "com.huawei.hiaction.ai_daemon_service_config";

    private final ShadowPackageManager packageManager =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    @After
    public void tearDown() {
        // Keeps the device type set by delayIsChosenByDeviceType from leaking into other tests.
        System.clearProperty("ro.build.characteristics");
    }

    /** Installs a system package whose service declares the daemon action and the given meta data. */
    private Pair<String, String> installDaemonService(String packageName, String config, Bundle appMeta) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // FLAG_SYSTEM marks the app as a system package. The config and the delay_variable entry
        // are added only when a config is given, and delay_variable names the app meta-data key
        // "delay_json" that holds the delays.
        app.flags = ApplicationInfo.FLAG_SYSTEM;
        app.metaData = appMeta;
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = packageName + ".DaemonService";
        service.applicationInfo = app;
        if (config != null) {
            service.metaData = new Bundle();
            service.metaData.putString(CONFIG, config);
            service.metaData.putString("delay_variable", "delay_json");
        }
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        packageManager.installPackage(pkg);
        packageManager.addOrUpdateService(service);
        // The intent filter is what lets a query for the daemon action find the service.
        packageManager.addIntentFilterForService(new ComponentName(packageName, service.name),
                new IntentFilter("com.huawei.hiaction.AI_DAEMON_SERVICE"));
        // The (package, service class) pair is the key that DaemonInfo is queried with.
        return new Pair<>(packageName, service.name);
    }

    private static Bundle delays() {
        Bundle meta = new Bundle();
        // Delays per device type, with "default" used for any type not listed.
        meta.putString("delay_json", "{\"phone\":5,\"car\":7,\"tv\":9,\"tablet\":11,\"default\":13}");
        return meta;
    }

    @Test
    public void fixedDefaultOpenServiceIsDaemonWithPhoneDelayAndItsOldBindSwitchClosed() {
        // The bind switch starts on and is turned off once the parse has seen the package that
        // carries it.
        assertTrue(CommonUtil.isEnableBindZalraTra());
        Pair<String, String> service = installDaemonService("com.huawei.zalratra",
                "daemon_mode:fixed,daemon_status:default_open,daemon_provider:com.huawei.zalratra", delays());

        DaemonHelper.getInstance().parseDaemonServiceMetaConfig();

        assertTrue(DaemonInfo.getIsNeedDaemon(service));
        // With no characteristics property the device is a phone, so the "phone" delay of 5 is
        // chosen.
        assertEquals(Integer.valueOf(5), DaemonHelper.getDelayPackageInfo().get("com.huawei.zalratra"));
        assertFalse(CommonUtil.isEnableBindZalraTra());
    }

    /** Installs a variable service whose system provider answers the daemon switch with the given bundle. */
    private Pair<String, String> installVariableService(Bundle answer) {
        // No app meta-data is passed, so this service has no delays; its status is variable, so
        // its provider decides.
        Pair<String, String> service = installDaemonService("com.huawei.recsys",
                "daemon_mode:fixed,daemon_status:variable,daemon_provider:com.huawei.recsys.daemon", null);
        ApplicationInfo system = new ApplicationInfo();
        system.packageName = "com.huawei.recsys";
        system.flags = ApplicationInfo.FLAG_SYSTEM;
        // The provider is published from a system app under the authority named by
        // daemon_provider, and the bundle is its answer to the "getDaemonInfo" call.
        AnsweringProvider.publish(system, "com.huawei.recsys.daemon");
        AnsweringProvider.ANSWERS.put("getDaemonInfo", answer);
        return service;
    }

    private List<Intent> boundTo(Pair<String, String> service) {
        // Keeps only the started-service intents whose component is this service.
        ComponentName component = new ComponentName(service.first, service.second);
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(intent -> component.equals(intent.getComponent())).collect(Collectors.toList());
    }

    @Test
    public void appStartBindsDaemonServicesAfterTheirDelay() {
        Pair<String, String> fixed = installDaemonService("com.huawei.zalratra",
                "daemon_mode:fixed,daemon_status:default_open,daemon_provider:com.huawei.zalratra", delays());
        Bundle answer = new Bundle();
        answer.putString("DAEMON_SWITCH", "CLOSED");
        Pair<String, String> closed = installVariableService(answer);

        ((HiActionApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertNotNull(DaemonInfo.getDaemonServiceHelper(fixed));
        // The phone delay of 5 becomes 5000 ms: at 4999 ms the service has not started, and one
        // more millisecond starts it exactly once, with service_create_type 1. The helper already
        // exists before the delay runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(boundTo(fixed).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, boundTo(fixed).size());
        assertEquals(1, boundTo(fixed).get(0).getIntExtra("service_create_type", 0));
        // A variable service whose provider answers CLOSED gets no helper and is never started.
        assertFalse(DaemonInfo.hasDaemonServiceHelper(closed));
        assertTrue(boundTo(closed).isEmpty());
    }

    @Test
    public void delayIsChosenByDeviceType() {
        installDaemonService("com.huawei.hiai",
                "daemon_mode:fixed,daemon_status:default_open,daemon_provider:com.huawei.hiai", delays());
        // Each listed type picks its own delay; "watch" is not in the JSON, so it gets the
        // "default" value of 13.
        String[][] cases = {{"car", "7"}, {"tv", "9"}, {"tablet", "11"}, {"watch", "13"}};
        for (String[] type : cases) {
            System.setProperty("ro.build.characteristics", type[0]);
            // Parsing again after each property change is what picks up the new device type.
            DaemonHelper.getInstance().parseDaemonServiceMetaConfig();
            assertEquals(type[0], Integer.valueOf(type[1]), DaemonHelper.getDelayPackageInfo().get("com.huawei.hiai"));
        }
        assertFalse(CommonUtil.isEnableBindAwareness());
    }

    @Test
    public void variableServiceFollowsItsProviderSwitch() {
        Bundle open = new Bundle();
        open.putString("DAEMON_SWITCH", "OPEN");
        Pair<String, String> service = installVariableService(open);

        DaemonHelper.getInstance().parseDaemonServiceMetaConfig();
        assertTrue(DaemonInfo.getIsNeedDaemon(service));

        // The provider answers with this same Bundle object, so changing it and parsing again
        // shows the flag is worked out anew on each parse rather than kept.
        open.putString("DAEMON_SWITCH", "CLOSED");
        DaemonHelper.getInstance().parseDaemonServiceMetaConfig();
        assertFalse(DaemonInfo.getIsNeedDaemon(service));
        assertFalse(CommonUtil.isEnableBindDecision());
    }

    @Test
    public void otherModesAndBadConfigAreLeftFalse() {
        // A mode other than fixed, a status other than default_open or variable, a string without
        // key:value pairs, and a missing config each leave the service recorded but not needing
        // the daemon.
        Pair<String, String> otherMode = installDaemonService("com.example.a",
                "daemon_mode:dynamic,daemon_status:default_open,daemon_provider:x", delays());
        Pair<String, String> otherStatus = installDaemonService("com.example.b",
                "daemon_mode:fixed,daemon_status:always,daemon_provider:x", delays());
        Pair<String, String> badConfig = installDaemonService("com.example.c", "fixed;default_open", delays());
        Pair<String, String> noConfig = installDaemonService("com.example.d", null, delays());

        DaemonHelper.getInstance().parseDaemonServiceMetaConfig();

        for (Pair<String, String> service : List.of(otherMode, otherStatus, badConfig, noConfig)) {
            assertTrue(service.first, DaemonInfo.hasServiceName(service));
            assertFalse(service.first, DaemonInfo.getIsNeedDaemon(service));
        }
    }

}
