/*
 * Binds HiActionService with one of two intent actions and drives the returned AIDL interfaces.
 * The outer interface reports a version, stores a fixed set of true/false properties and announces
 * agreement changes by local broadcast. Both interfaces read the route address from the
 * grs.marService.ROOT property, and the resource interface also reports per-type enable flags and
 * turns down every resource call. A fresh service is created before each test and destroyed after
 * it.
 */
package com.huawei.hiaction.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.data.BaseHiActionSettings;
import com.huawei.hiaction.outer.DownloadListener;
import com.huawei.hiaction.outer.IActionInterface;
import com.huawei.hiaction.outer.IResourceManagerInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer and resource binders that other apps get by binding HiActionService.
 */
@RunWith(RobolectricTestRunner.class)
public class HiActionOuterBinderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<HiActionService> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(HiActionService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Cleared so a route address set by one test does not show up in the next.
        System.clearProperty("grs.marService.ROOT");
    }

    private IActionInterface outer() {
        // The intent action picks which binder onBind returns; the same service instance serves
        // both.
        return IActionInterface.Stub.asInterface(controller.get().onBind(new Intent("com.huawei.hiaction.common")));
    }

    private IResourceManagerInterface resources() {
        return IResourceManagerInterface.Stub.asInterface(
                controller.get().onBind(new Intent("com.huawei.hiaction.resourceManager")));
    }

    private static Object stored(String key) {
        // Reads the value straight from local settings, bypassing the binder.
        return BaseHiActionSettings.getProperties(RuntimeEnvironment.getApplication()).get(key);
    }

    @Test
    public void outerBinderAnswersVersionStoresAgreementAndGivesRouteAddress() throws Exception {
        List<Intent> agreements = new ArrayList<>();
        // The agreement change arrives by local broadcast, which LocalBroadcastManager delivers
        // through the main looper, so the looper must idle before the list is checked.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                agreements.add(intent);
            }
        }, new IntentFilter("com.huawei.hiaction.user_agreement"));
        IActionInterface outer = outer();

        assertEquals("2.1.2", outer.getVersion());
        // Storing an agreement returns 0, and the change comes back as a broadcast whose extras
        // carry the key and the new value.
        assertEquals(0, outer.setProperty("hitouch_user_agreement", "true"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("true", stored("hitouch_user_agreement"));
        assertEquals(1, agreements.size());
        assertEquals("hitouch_user_agreement", agreements.get(0).getStringExtra("key"));
        assertEquals("true", agreements.get(0).getStringExtra("agreeValue"));
        // With no route property the outer binder gives "", and once the property is set it gives
        // that value; the resource binder from getResourceManager gives the same address.
        assertEquals("", outer.getProperty("comm_default_url"));
        System.setProperty("grs.marService.ROOT", "https://route.example");
        assertEquals("https://route.example", outer.getProperty("comm_default_url"));
        assertEquals("https://route.example", outer.getResourceManager().getServerBaseUrl());
    }

    @Test
    public void setPropertyAcceptsOnlyListedKeysWithTrueOrFalse() throws Exception {
        IActionInterface outer = outer();
        // Each of these seven keys accepts "false" and stores it.
        String[] keys = {"hitouch_user_agreement", "comm_enable_Hitouch_used", "comm_enable_Hitouch_collect",
            "comm_enable_Hitouch_switch_state", "hiboard_user_agreement", "judgeDigestIntelligentTips",
            "judgeIMSIntelligentTips"};
        for (String key : keys) {
            assertEquals(key, 0, outer.setProperty(key, "false"));
            assertEquals(key, "false", stored(key));
        }
        // An unlisted key, a value other than exactly "true" or "false", and a null key all get
        // 101, and nothing is stored: hiboard_user_agreement keeps the "false" written above.
        assertEquals(101, outer.setProperty("comm_phone", "true"));
        assertEquals(101, outer.setProperty("hiboard_user_agreement", "TRUE"));
        assertEquals(101, outer.setProperty("hiboard_user_agreement", ""));
        assertEquals(101, outer.setProperty(null, "true"));
        assertNull(stored("comm_phone"));
        assertEquals("false", stored("hiboard_user_agreement"));
        // Agreement keys can be set through the binder but are not read back by getProperty.
        assertNull(outer.getProperty("hitouch_user_agreement"));
    }

    @Test
    public void resourceBinderGivesTypeEnableRouteAddressAndRefusesResourceCalls() throws Exception {
        IResourceManagerInterface resources = resources();

        // Before any change only type 3 is on; enableType with 1 or 0 turns a type on or off.
        assertFalse(resources.getTypeEnable(1));
        assertFalse(resources.getTypeEnable(2));
        assertTrue(resources.getTypeEnable(3));
        assertFalse(resources.getTypeEnable(0));
        BaseHiActionSettings.enableType(app, 1, 1);
        BaseHiActionSettings.enableType(app, 3, 0);
        assertTrue(resources.getTypeEnable(1));
        assertFalse(resources.getTypeEnable(3));

        // Unlike the outer binder, which gives "", this binder gives null while no route property
        // is set.
        assertNull(resources.getServerBaseUrl());
        System.setProperty("grs.marService.ROOT", "https://route.example");
        assertEquals("https://route.example", resources.getServerBaseUrl());

        // Every resource call is turned down with false or null, and download has called no
        // onError by the time it returns.
        assertFalse(resources.registerRes(new ContentValues()));
        assertFalse(resources.updateRes(new ContentValues()));
        assertFalse(resources.deleteRes("{}"));
        assertNull(resources.queryRes("{}"));
        assertNull(resources.queryByPackage("com.huawei.hitouch"));
        assertFalse(resources.isDownloading(1));
        List<String> calls = new ArrayList<>();
        resources.download("https://route.example/res", new DownloadListener.Default() {
            @Override
            public void onError(int reason) {
                calls.add("error");
            }
        });
        assertTrue(calls.isEmpty());
    }
}
