/*
 * Checks the settings store kept in the common_property preferences: typed properties, binding and
 * unbinding a phone number with its local broadcasts, JSON setting bodies merged and removed by
 * type, the per-type enable flag string and the cloud-sync keys. Each test calls
 * BaseHiActionSettings statics with the application context and reads back through getProperties
 * or the matching getter. Where broadcasts are expected, a LocalBroadcastManager receiver collects
 * them, and the main looper is idled before they are counted.
 */
package com.huawei.hiaction.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The settings store in the common_property preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHiActionSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String stored(String key) {
        // String.valueOf turns a missing key into the text null instead of throwing.
        return String.valueOf(BaseHiActionSettings.getProperties(app).get(key));
    }

    @Test
    public void typedValuesAreStoredReadRemovedAndChecked() {
        BaseHiActionSettings.setProperty(app, "s", "text");
        BaseHiActionSettings.setProperty(app, "i", 7);
        BaseHiActionSettings.setProperty(app, "b", true);
        BaseHiActionSettings.setProperty(app, "f", 1.5f);
        BaseHiActionSettings.setProperty(app, "l", 9L);

        assertEquals(Optional.of("text"), BaseHiActionSettings.getProperty(app, "s", ""));
        assertEquals(Optional.of(7), BaseHiActionSettings.getProperty(app, "i", 0));
        assertEquals(Optional.of(true), BaseHiActionSettings.getProperty(app, "b", false));
        assertEquals(Optional.of(1.5f), BaseHiActionSettings.getProperty(app, "f", 0f));
        assertEquals(Optional.of(9L), BaseHiActionSettings.getProperty(app, "l", 0L));
        // A missing key yields the default, while a null default or a null context yields an empty
        // Optional.
        assertEquals(Optional.of("default"), BaseHiActionSettings.getProperty(app, "missing", "default"));
        assertEquals(Optional.empty(), BaseHiActionSettings.getProperty(app, "s", null));
        assertEquals(Optional.empty(), BaseHiActionSettings.getProperty(null, "s", ""));

        assertTrue(BaseHiActionSettings.contains(app, "s"));
        BaseHiActionSettings.remove(app, "s");
        assertFalse(BaseHiActionSettings.contains(app, "s"));
    }

    @Test
    public void bindPhoneAcceptsMainlandAndHongKongNumbersOnlyAndBroadcastsBindAndUnbind() {
        List<Intent> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.huawei.hiaction.bindphone");
        filter.addAction("com.huawei.hiaction.central.unbindphone");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);

        // Empty, an 11-digit number starting 12, a 10-digit number, an 8-digit number starting 7
        // and a number with spaces all return 101 and store nothing.
        for (String bad : new String[] {"", "12345678901", "1381234567", "71234567", "138 1234 5678"}) {
            assertEquals(bad, 101, BaseHiActionSettings.bindPhone(app, bad));
        }
        assertEquals(Optional.empty(), BaseHiActionSettings.getPhone(app));
        // An 8-digit number starting 9 and an 11-digit number starting 147 both return 0, and the
        // later bind replaces the earlier one.
        assertEquals(0, BaseHiActionSettings.bindPhone(app, "91234567"));
        assertEquals(0, BaseHiActionSettings.bindPhone(app, "14712345678"));
        assertEquals(Optional.of("14712345678"), BaseHiActionSettings.getPhone(app));

        // unbindPhone(app) returns 0 and clears the number.
        assertEquals(0, BaseHiActionSettings.unbindPhone(app));
        assertEquals(Optional.empty(), BaseHiActionSettings.getPhone(app));
        BaseHiActionSettings.bindPhone(app, "91234567");
        BaseHiActionSettings.unbindPhone(app, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Four broadcasts in all: two binds, then an unbind that carries the number it removed,
        // then the last bind. unbindPhone(app, false) adds none.
        assertEquals(4, sent.size());
        assertEquals("com.huawei.hiaction.bindphone", sent.get(1).getAction());
        assertEquals("14712345678", sent.get(1).getStringExtra("value"));
        assertEquals("com.huawei.hiaction.central.unbindphone", sent.get(2).getAction());
        assertEquals("14712345678", sent.get(2).getStringExtra("value"));
        assertEquals("com.huawei.hiaction.bindphone", sent.get(3).getAction());
    }

    @Test
    public void settingBodiesMergeByTypeAndAreRemovedByType() {
        String key = "body";
        // With nothing stored, the body comes back wrapped alone in a bodyArray.
        assertEquals("{\"bodyArray\":[{\"type\":1,\"oper\":\"a\"}]}",
                BaseHiActionSettings.getSettingBody(app, "{\"type\":1,\"oper\":\"a\"}", key).get());

        // A stored single body that is not wrapped is treated as a one-element array: a new type
        // is appended, and a body of the same type replaces it. getSettingBody returns the merge
        // without storing it, which is why the second call still starts from the type-1 body.
        BaseHiActionSettings.setProperty(app, key, "{\"type\":1,\"oper\":\"a\"}");
        assertEquals("{\"bodyArray\":[{\"type\":1,\"oper\":\"a\"},{\"type\":2,\"oper\":\"b\"}]}",
                BaseHiActionSettings.getSettingBody(app, "{\"type\":2,\"oper\":\"b\"}", key).get());
        assertEquals("{\"bodyArray\":[{\"type\":1,\"oper\":\"c\"}]}",
                BaseHiActionSettings.getSettingBody(app, "{\"type\":1,\"oper\":\"c\"}", key).get());

        // Merging into a stored array: an entry of the same type takes the new oper but keeps its
        // own other fields, so x stays 1 rather than 5, and a new type is appended at the end.
        BaseHiActionSettings.setProperty(app, key,
                "{\"bodyArray\":[{\"type\":1,\"oper\":\"a\",\"x\":1},{\"type\":2,\"oper\":\"b\"}]}");
        assertEquals("{\"bodyArray\":[{\"type\":1,\"oper\":\"d\",\"x\":1},{\"type\":2,\"oper\":\"b\"}]}",
                BaseHiActionSettings.getSettingBody(app, "{\"type\":1,\"oper\":\"d\",\"x\":5}", key).get());
        assertEquals("{\"bodyArray\":[{\"type\":1,\"oper\":\"a\",\"x\":1},{\"type\":2,\"oper\":\"b\"},"
                + "{\"type\":3,\"oper\":\"e\"}]}",
                BaseHiActionSettings.getSettingBody(app, "{\"type\":3,\"oper\":\"e\"}", key).get());

        // removeBody stores the entries of other types; once the last entry is removed, the key
        // itself is gone.
        BaseHiActionSettings.removeBody(app, key, "{\"type\":1}");
        assertEquals("{\"bodyArray\":[{\"type\":2,\"oper\":\"b\"}]}", stored(key));
        BaseHiActionSettings.removeBody(app, key, "{\"type\":2}");
        assertFalse(BaseHiActionSettings.contains(app, key));

        // On a single unwrapped body, a different type leaves the key in place, and the same type
        // removes it.
        BaseHiActionSettings.setProperty(app, key, "{\"type\":4,\"oper\":\"a\"}");
        BaseHiActionSettings.removeBody(app, key, "{\"type\":5}");
        assertTrue(BaseHiActionSettings.contains(app, key));
        BaseHiActionSettings.removeBody(app, key, "{\"type\":4}");
        assertFalse(BaseHiActionSettings.contains(app, key));
    }

    @Test
    public void enableTypeKeepsServiceFlagInStepAndBroadcastsCardTypes() {
        List<Intent> cards = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cards.add(intent);
            }
        }, new IntentFilter("com.huawei.hiaction.enablecard"));

        // Four calls: type 1 with 1, type 5 with 0, type 2 with 2 and type 65 with 0.
        BaseHiActionSettings.enableType(app, 1, 1);
        BaseHiActionSettings.enableType(app, 5, 0);
        BaseHiActionSettings.enableType(app, 2, 2);
        BaseHiActionSettings.enableType(app, 65, 0);
        shadowOf(Looper.getMainLooper()).idle();

        String flag = stored("serviceFlag");
        // The asserted string fits type n at index n-1: 1 at index 0 is type 1, 0 at index 1 is
        // type 2 (enable 2 is not stored as 1), and 0 at index 4 is type 5. Type 65 lies beyond
        // the 64 characters and reads 0.
        assertEquals(64, flag.length());
        assertEquals("1011011111", flag.substring(0, 10));
        assertEquals(1, BaseHiActionSettings.getTypeEnable(app, 1));
        assertEquals(0, BaseHiActionSettings.getTypeEnable(app, 5));
        assertEquals(0, BaseHiActionSettings.getTypeEnable(app, 2));
        assertEquals(0, BaseHiActionSettings.getTypeEnable(app, 65));
        assertEquals(523, BaseHiActionSettings.getTypeEnable(app, 0));
        // Of the four calls, only type 1 with enable 1 produced a card broadcast.
        assertEquals(1, cards.size());
        assertEquals(1, cards.get(0).getIntExtra("type", 0));
        assertEquals(1, cards.get(0).getIntExtra("enable", 0));
    }

    @Test
    public void cloudSyncUsesTheBackupKeyForAllClosedAndATypeKeyOtherwise() {
        // 10000 with 1 writes comm_cloudBackup as "1", 5 with 0 writes 5_cloudBackup as "0", and
        // type 0 writes no key.
        BaseHiActionSettings.enableCloudSync(app, 10000, 1);
        BaseHiActionSettings.enableCloudSync(app, 5, 0);
        BaseHiActionSettings.enableCloudSync(app, 0, 1);

        assertEquals("1", stored("comm_cloudBackup"));
        assertEquals("0", stored("5_cloudBackup"));
        assertFalse(BaseHiActionSettings.contains(app, "0_cloudBackup"));
    }
}
