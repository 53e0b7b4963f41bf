/*
 * Checks how HiActionService and DaemonServiceHelper bind to services of other apps. The binds are
 * read from the shadow application's record of started services and its bound and unbound
 * connection lists. The tests cover the content sensor bind at start and its rebind after a
 * disconnect, the awareness bind when com.huawei.hiai has an awareness split, and the daemon
 * helper's create type extra, unbind and rebind. Rebinds run on a timer, so tests poll with
 * waitForBinds or sleep.
 */
package com.huawei.hiaction.central.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;

import com.huawei.hiaction.common.util.DaemonServiceHelper;
import com.huawei.hiaction.service.HiActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Bindings to the content sensor, awareness and daemon services of other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    private static final String CONTENT_SENSOR = "huawei.intent.action.CONTENT_SENSOR_SERVICE";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intents bound so far that match, taken from the host's record. */
    private List<Intent> bound(Predicate<Intent> which) {
        return shadowOf(app).getAllStartedServices().stream().filter(which).collect(Collectors.toList());
    }

    private List<Intent> bound(String action) {
        return bound(intent -> action.equals(intent.getAction()));
    }

    private ServiceConnection connectionOf(Class<?> owner) {
        // Picks the first bound connection whose class is nested in owner, so a test can call its
        // callbacks directly; get throws if there is none.
        return shadowOf(app).getBoundServiceConnections().stream()
                .filter(connection -> connection.getClass().getEnclosingClass() == owner).findFirst().get();
    }

    private List<Intent> waitForBinds(Predicate<Intent> which, int count) throws InterruptedException {
        // Polls up to 40 times at 100 ms and returns whatever has been recorded, which may be
        // fewer than count.
        for (int i = 0; i < 40 && bound(which).size() < count; i++) {
            Thread.sleep(100);
        }
        return bound(which);
    }

    @Test
    public void contentSensorIsBoundAtStartAndRebindTimerStartsOnDisconnect() throws Exception {
        ComponentName sensor = new ComponentName("com.huawei.zalratra", "com.huawei.zalratra.ContentSensor");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CONTENT_SENSOR).setPackage("com.huawei.zalratra"), sensor, new Binder());
        ServiceController<HiActionService> controller = Robolectric.buildService(HiActionService.class).create();
        // The content sensor bind happens during service creation and is restricted to the
        // com.huawei.zalratra package.
        assertEquals("com.huawei.zalratra", bound(CONTENT_SENSOR).get(0).getPackage());
        shadowOf(Looper.getMainLooper()).idle();

        // A simulated disconnect starts the rebind timer, and the test then waits for the second
        // content sensor bind.
        connectionOf(ZalraTraHelper.class).onServiceDisconnected(sensor);
        assertEquals(2, waitForBinds(intent -> CONTENT_SENSOR.equals(intent.getAction()), 2).size());
        // the new connection cancels the timer
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
    }

    @Test
    public void awarenessIsBoundOnlyWhenItsPluginSplitIsInstalled() {
        // Without the hiai package installed, creating and destroying the service records no
        // awareness bind.
        Robolectric.buildService(HiActionService.class).create().destroy();
        String awareness = "com.huawei.hiai.awareness.IAwarenessService";
        assertTrue(bound(awareness).isEmpty());

        PackageInfo hiai = new PackageInfo();
        hiai.packageName = "com.huawei.hiai";
        hiai.splitNames = new String[] {"awareness"};
        shadowOf(app.getPackageManager()).installPackage(hiai);
        Robolectric.buildService(HiActionService.class).create().destroy();

        Intent bind = bound(awareness).get(0);
        assertEquals("com.huawei.hiai.awareness.service.AwarenessService", bind.getComponent().getClassName());
        // The bind names the awareness service class explicitly and passes create type 1.
        assertEquals(1, bind.getIntExtra("awareness_service_create_type", 0));
    }

    @Test
    public void daemonServiceHelperBindsUnbindsAndRebindsAfterDisconnect() throws Exception {
        ComponentName daemon = new ComponentName("com.huawei.recsys", "com.huawei.recsys.DaemonService");
        DaemonServiceHelper helper = new DaemonServiceHelper(daemon.getPackageName(), daemon.getClassName());

        Predicate<Intent> toDaemon = intent -> daemon.equals(intent.getComponent());

        helper.bindDaemonService();
        assertEquals(1, bound(toDaemon).get(0).getIntExtra("service_create_type", 0));
        ServiceConnection connection = connectionOf(DaemonServiceHelper.class);
        // a bind that has not connected yet is released too
        helper.unbindDaemonService();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));

        helper.bindDaemonService();
        // The connection is driven by hand: it connects, then disconnects to start the rebind
        // timer.
        connection.onServiceConnected(daemon, new Binder());
        connection.onServiceDisconnected(daemon);
        // The third daemon bind, made by the rebind after the disconnect, carries
        // service_create_type 2, while the first carried 1.
        assertEquals(2, waitForBinds(toDaemon, 3).get(2).getIntExtra("service_create_type", 0));
        connection.onServiceConnected(daemon, new Binder());
        helper.unbindDaemonService();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));

        // an unbind while waiting to rebind releases the binding and ends the retries
        helper.bindDaemonService();
        connection.onServiceConnected(daemon, new Binder());
        connection.onServiceDisconnected(daemon);
        helper.unbindDaemonService();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        Thread.sleep(1500);
        // The count stays at four (the three earlier binds plus this one), so no rebind followed
        // the unbind.
        assertEquals(4, bound(toDaemon).size());
    }
}
