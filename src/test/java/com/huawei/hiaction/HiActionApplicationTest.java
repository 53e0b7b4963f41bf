/*
 * Checks what starting the application does, using the application Robolectric creates from the
 * manifest. Start sets the app context, starts HiActionService, probes the recommendation engine
 * with a bind that is released at once, and opens the feature switches. The other tests rerun
 * onCreate to check that the network isolation property keeps the rule manager switch closed, and
 * that the daemon configuration is read only for an admin user.
 */
package com.huawei.hiaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.os.UserManager;
import android.util.Pair;

import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.DaemonInfo;
import com.huawei.hiaction.common.util.EnvironmentUtil;
import com.huawei.hiaction.service.HiActionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * App start: the host creates HiActionApplication from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class HiActionApplicationTest {
    private final HiActionApplication app = (HiActionApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The property is process-wide, so clearing it after each test keeps the isolation setting
        // from reaching later tests.
        System.clearProperty("hw_mc.hiaibase.disable_network_funcation");
    }

    @Test
    public void startSetsContextStartsServiceProbesRecommendationAndOpensSwitches() {
        assertSame(app, EnvironmentUtil.getAppContext());
        ShadowApplication shadow = shadowOf(app);
        List<Intent> started = shadow.getAllStartedServices();
        // The order of started intents matters: the service start is the first entry and the probe
        // is the second.
        assertEquals(new ComponentName(app, HiActionService.class), started.get(0).getComponent());
        // the recommendation probe binds and releases its connection at once
        assertEquals("com.huawei.recsys.action.THIRD_REQUEST_ENGINE", started.get(1).getAction());
        // A connection that was bound and then unbound leaves no bound entries and one unbound
        // entry.
        assertTrue(shadow.getBoundServiceConnections().isEmpty());
        assertEquals(1, shadow.getUnboundServiceConnections().size());
        assertTrue(CommonUtil.isEnableBindDecision());
        assertTrue(CommonUtil.isEnableBindAwareness());
        assertTrue(CommonUtil.isEnableBindZalraTra());
        assertTrue(CommonUtil.isEnableRuleManager());
        assertTrue(CommonUtil.isEnableIntelligentTips());
        assertTrue(CommonUtil.isEnableHomoAi());
    }

    @Test
    public void networkIsolationKeepsRuleManagerClosed() {
        // Set before onCreate reruns, so the switch setup sees the isolation. The homo switch is
        // opened regardless.
        System.setProperty("hw_mc.hiaibase.disable_network_funcation", "true");
        app.onCreate();
        assertFalse(CommonUtil.isEnableRuleManager());
        assertTrue(CommonUtil.isEnableHomoAi());
    }

    @Test
    public void daemonConfigIsParsedOnlyForSupportedUsers() {
        ServiceInfo service = shadowOf(app.getPackageManager())
                .addServiceIfNotPresent(new ComponentName("com.huawei.zalratra", "com.huawei.zalratra.Daemon"));
        // The daemon package is marked as a system app and its service answers the daemon action,
        // so only the user check differs between the two runs below.
        service.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new ComponentName("com.huawei.zalratra", "com.huawei.zalratra.Daemon"),
                new IntentFilter("com.huawei.hiaction.AI_DAEMON_SERVICE"));
        Pair<String, String> daemon = new Pair<>("com.huawei.zalratra", "com.huawei.zalratra.Daemon");

        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setIsAdminUser(false);
        app.onCreate();
        // On a non-admin user no service name is recorded for the daemon.
        assertFalse(DaemonInfo.hasServiceName(daemon));

        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setIsAdminUser(true);
        app.onCreate();
        assertTrue(DaemonInfo.hasServiceName(daemon));
    }
}
