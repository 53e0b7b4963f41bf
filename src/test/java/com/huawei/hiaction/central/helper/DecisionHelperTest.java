/*
 * Checks, under Robolectric, what the service sends to a decision binder that it binds by intent:
 * one boot-completed event once connected, then a screen-off event once the screen has stayed off
 * for 30 seconds, at most once per ten minutes. setUp registers a fake binder for the bind intent,
 * which unpacks each transaction's map into a blocking queue, then creates the service and idles
 * the main looper so the bind completes. The single test sends screen broadcasts, advances the
 * main looper's clock and reads the queue in order. tearDown destroys the service.
 */
package com.huawei.hiaction.central.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.huawei.hiaction.service.HiActionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Boot and screen events sent to the decision service. The helper's clock is the main looper's
 * (instrumentedPackages), so delays pass without real waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.huawei.hiaction.central.helper")
public class DecisionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A blocking queue, so the test can wait with a timeout for an event that the binder adds.
     */
    private final BlockingQueue<Map<Object, Object>> events = new LinkedBlockingQueue<>();

    private ServiceController<HiActionService> controller;

    @Before
    public void setUp() {
        // the decision service of another app, reached through its binder
        Binder decision = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws SecurityException when the parcel does not start with
                // this interface token, so a transaction written for another interface is never
                // recorded.
                data.enforceInterface("com.huawei.common.service.IDecision");
                Map<Object, Object> event = new HashMap<>();
                // The event arrives as a parceled map, and readMap copies its entries into the
                // fresh map.
                data.readMap(event, getClass().getClassLoader());
                events.add(event);
                // Writing no exception marks the reply as a normal return, and returning true
                // reports the code as handled.
                reply.writeNoException();
                return true;
            }
        };
        // Robolectric hands this binder to any bindService call whose intent has this action and
        // package, reporting the given component as the one connected.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE").setPackage("com.huawei.recsys"),
                new ComponentName("com.huawei.recsys", "com.huawei.recsys.DecisionService"), decision);
        controller = Robolectric.buildService(HiActionService.class).create();
        // Running the queued main-looper work lets the bind and its connection callback finish
        // before the test reads events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private Map<Object, Object> nextEvent() throws InterruptedException {
        // Returns null if nothing arrives within 5 seconds.
        return events.poll(5, TimeUnit.SECONDS);
    }

    private void screen(String action, Duration thenWait) {
        app.sendBroadcast(new Intent(action));
        // idleFor moves the looper clock forward by thenWait and runs every message that falls due
        // in that span, so a delay posted by a receiver fires once the waits add up to it.
        shadowOf(Looper.getMainLooper()).idleFor(thenWait);
    }

    /** One test: the helper keeps its connection and last event time for the whole process. */
    @Test
    public void bootEventOnConnectThenScreenOffEventsThirtySecondsLaterAtMostOncePerTenMinutes() throws Exception {
        Map<Object, Object> boot = nextEvent();
        assertEquals(Intent.ACTION_BOOT_COMPLETED, boot.get("category"));
        assertEquals("hiaction_boot_completed", boot.get("id"));
        // Ten minutes of looper time pass after the boot event before any screen-off event is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        // screen on within 30 s cancels
        screen(Intent.ACTION_SCREEN_OFF, Duration.ofSeconds(10));
        // The screen comes back on 10 s after going off, so even after a further minute nothing
        // has been sent.
        screen(Intent.ACTION_SCREEN_ON, Duration.ofMinutes(1));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));

        // After 29 s, one second short of the delay, nothing has been sent yet, and the extra
        // second then releases the event.
        screen(Intent.ACTION_SCREEN_OFF, Duration.ofSeconds(29));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Map<Object, Object> screenOff = nextEvent();
        assertEquals("com.huawei.decision.intent.action.ATrainingEvent", screenOff.get("category"));
        assertEquals("hiaction_screen_off", screenOff.get("id"));

        // Worked timing: this screen-off comes right after the event sent at time T, so its event
        // would fall due at T+30 s, within ten minutes of T, and nothing is sent. The next
        // screen-off starts at T+10 min, and its event at T+10 min 30 s is sent.
        screen(Intent.ACTION_SCREEN_OFF, Duration.ofMinutes(10));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        screen(Intent.ACTION_SCREEN_OFF, Duration.ofSeconds(30));
        assertEquals("hiaction_screen_off", nextEvent().get("id"));
    }
}
