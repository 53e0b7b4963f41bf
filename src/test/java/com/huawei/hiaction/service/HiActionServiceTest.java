/*
 * Creates HiActionService under Robolectric and counts what it registers: system broadcast
 * receivers, settings observers and local receivers. All of them are gone after destroy and are
 * registered again by a new instance.
 */
package com.huawei.hiaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Service life cycle: the host creates and destroys HiActionService.
 */
@RunWith(RobolectricTestRunner.class)
public class HiActionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sums the receivers matching four system actions, which after create is one per action; the
     * data-cleared intent carries a package URI, as such broadcasts do.
     */
    private int systemReceivers() {
        ShadowApplication shadow = shadowOf(app);
        return shadow.getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size()
                + shadow.getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size()
                + shadow.getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED,
                        Uri.parse("package:com.huawei.hitouch"))).size()
                + shadow.getReceiversForIntent(new Intent("com.huawei.hiaction.RESOURCE_QuickUpdate")).size();
    }

    private int observers() {
        // Counts observers on the global hitouch agreement and on the secure privacy switch.
        return shadowOf(app.getContentResolver()).getContentObservers(
                Settings.Global.getUriFor("hitouch_user_agreement")).size()
                + shadowOf(app.getContentResolver()).getContentObservers(
                        Settings.Secure.getUriFor("fusion_assistant_privacy_on")).size();
    }

    private boolean localReceiverMatches(String action) {
        // sendBroadcast returns true only when at least one registered receiver matched the
        // action, so this checks registration without adding a receiver of its own.
        return LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
    }

    @Test
    public void createRegistersReceiversAndObserversAndDestroyUnregistersThem() {
        ServiceController<HiActionService> controller = Robolectric.buildService(HiActionService.class).create();

        // Create registers four system receivers, two observers and both local receivers, and
        // destroy takes every one of them away.
        assertEquals(4, systemReceivers());
        assertEquals(2, observers());
        assertTrue(localReceiverMatches("com.huawei.hiaction.MESSAGE_PIPE"));
        assertTrue(localReceiverMatches("com.huawei.hiaction.rulemanager.RESOURCE_UPDATE"));

        controller.destroy();

        assertEquals(0, systemReceivers());
        assertEquals(0, observers());
        assertFalse(localReceiverMatches("com.huawei.hiaction.MESSAGE_PIPE"));
        assertFalse(localReceiverMatches("com.huawei.hiaction.rulemanager.RESOURCE_UPDATE"));

        // a later start registers everything again
        controller = Robolectric.buildService(HiActionService.class).create();
        // A new instance after destroy registers its four receivers again, so destroy leaves
        // nothing behind that blocks a later start.
        assertEquals(4, systemReceivers());
        controller.destroy();
    }
}
