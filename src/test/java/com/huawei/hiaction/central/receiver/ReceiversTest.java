/*
 * Checks how the service's receivers and observers react to cleared package data, to changes in
 * agreement settings and to connectivity changes. setUp creates the service and registers one
 * local receiver for the user_agreement and connectivity actions, which collects what arrives in a
 * list. It then moves the main looper forward one minute. Tests send system broadcasts or write
 * settings, idle the main looper so that receivers and content observers run, and assert on the
 * stored settings or the collected local intents. Because the receivers' clock is the looper's,
 * idleFor steps past a time window without real waiting.
 */
package com.huawei.hiaction.central.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.data.BaseHiActionSettings;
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
import java.util.ArrayList;
import java.util.List;

/**
 * System broadcasts and setting changes that the service's receivers and observers turn into
 * settings and local broadcasts. The receivers' clock is the main looper's (instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.huawei.hiaction.central.receiver")
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final List<Intent> local = new ArrayList<>();

    private ServiceController<HiActionService> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(HiActionService.class).create();
        IntentFilter filter = new IntentFilter("com.huawei.hiaction.user_agreement");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
        // Runs the startup work and moves the looper clock one minute ahead before each test
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void dataCleared(String packageName) {
        // The package travels in a package: data URI, which is how the system's own data-cleared
        // broadcast carries it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object stored(String key) {
        // Reads the raw stored value, so the test sees it as it is stored.
        return BaseHiActionSettings.getProperties(app).get(key);
    }

    @Test
    public void clearedDataResetsAgreementsAndASecondBroadcastWithinOneSecondIsDropped() {
        Settings.Global.putString(app.getContentResolver(), "hitouch_user_agreement", "true");
        BaseHiActionSettings.setProperty(app, "hiboard_user_agreement", "true");
        // Type 1 is enabled so that the reset can be seen turning it off.
        BaseHiActionSettings.enableType(app, 1, 1);

        // Clearing HiTouch's data sets its global agreement setting to false.
        dataCleared("com.huawei.hitouch");
        assertEquals("false", Settings.Global.getString(app.getContentResolver(), "hitouch_user_agreement"));

        // This broadcast comes in the same looper instant as the previous one, less than a second
        // after it, so it is dropped and the agreement stays true.
        dataCleared("com.huawei.intelligent");
        assertEquals("true", stored("hiboard_user_agreement"));

        // One second later the same broadcast is handled: the agreement becomes false, and types 1
        // and 2 read as disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dataCleared("com.huawei.intelligent");
        assertEquals("false", stored("hiboard_user_agreement"));
        assertEquals(0, BaseHiActionSettings.getTypeEnable(app, 1));
        assertEquals(0, BaseHiActionSettings.getTypeEnable(app, 2));
    }

    @Test
    public void agreementSettingChangesAreForwardedLocally() {
        // each change is observed before the next one is made
        Settings.Global.putString(app.getContentResolver(), "hitouch_user_agreement", "true");
        // Idling after each write lets the observer see the change before the next write replaces
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Global.putString(app.getContentResolver(), "hitouch_user_agreement", "");
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Secure.putString(app.getContentResolver(), "fusion_assistant_privacy_on", "true");
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Secure.putString(app.getContentResolver(), "fusion_assistant_privacy_on", null);
        shadowOf(Looper.getMainLooper()).idle();

        // Four writes produce three broadcasts: the empty hitouch value is not forwarded, while
        // setting the fusion value to null is forwarded with an agreeValue extra that holds null.
        assertEquals(3, local.size());
        assertEquals("hitouch_user_agreement", local.get(0).getStringExtra("key"));
        assertEquals("true", local.get(0).getStringExtra("agreeValue"));
        assertEquals("fusion_assistant_privacy_on", local.get(1).getStringExtra("key"));
        assertEquals("true", local.get(1).getStringExtra("agreeValue"));
        assertTrue(local.get(2).hasExtra("agreeValue"));
        assertNull(local.get(2).getStringExtra("agreeValue"));
    }

    @Test
    public void connectivityChangeIsResentUnchangedLocally() {
        // The local receiver from setUp also listens for this action, so it gets the resent copy
        // with its extra.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, local.size());
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, local.get(0).getAction());
        assertTrue(local.get(0).getBooleanExtra("noConnectivity", false));
        // The copy carries no key extra, so it cannot be mistaken for an agreement broadcast.
        assertFalse(local.get(0).hasExtra("key"));
    }
}
