/*
 * Tests the touch policy update path and the zip extraction it relies on. The first test sends the
 * resource update broadcast with zips built by policyZip and checks the Touch_Policy directory. A
 * matching digest over a non-empty list installs both files. A wrong digest keeps the manifest but
 * not the list. An empty list leaves no list file. Another sender identity is ignored. The second
 * test drives StreamUtil.ZipUtil.unZip against an escaping entry, a file count limit and a size
 * limit.
 */
package com.huawei.hiaction.central.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.util.StreamUtil;
import com.huawei.hiaction.service.HiActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Touch policy resource update: local broadcast com.huawei.hiaction.rulemanager.RESOURCE_UPDATE
 * with the zip of a touch policy.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchPolicyUpdateTest {
    private static final String TOUCH_POLICY = "com.huawei.hiaction.central.touch.policy";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes each entry, in the map's iteration order, into a new zip in the cache directory; the
     * caller owns the file.
     */
    private File zip(Map<String, byte[]> entries) throws IOException {
        File zip = File.createTempFile("policy", ".zip", app.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        return zip;
    }

    /**
     * The manifest's sha256 is the hex SHA-256 of the list bytes, or of an empty array when
     * rightDigest is false, so that the stored digest no longer matches the list. The TreeMap
     * writes resourcemanifest.json before touchinformation.json.
     */
    private File policyZip(String packages, boolean rightDigest) throws Exception {
        byte[] list = ("{\"packagename\":[" + packages + "]}").getBytes(StandardCharsets.UTF_8);
        String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(rightDigest ? list : new byte[0]));
        String manifest = "{\"versionCode\":3,\"digests\":[{\"filename\":\"touchinformation.json\",\"sha256\":\""
                + digest + "\"}]}";
        Map<String, byte[]> entries = new TreeMap<>();
        entries.put("resourcemanifest.json", manifest.getBytes(StandardCharsets.UTF_8));
        entries.put("touchinformation.json", list);
        return zip(entries);
    }

    private void send(String identity, File zip) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.huawei.hiaction.rulemanager.RESOURCE_UPDATE")
                .putExtra("package", identity).putExtra("res_path", zip.getPath()));
        // Draining the main looper delivers the broadcast. The handling that removes the zip runs
        // on another thread, which update waits for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the update and waits until the configuration thread has removed the zip. */
    private void update(String identity, File zip) throws InterruptedException {
        send(identity, zip);
        // Polls up to 50 times at 100 ms, about five seconds, and returns either way; a zip that
        // is kept only costs the wait.
        for (int i = 0; i < 50 && zip.exists(); i++) {
            Thread.sleep(100);
        }
    }

    /** One test: the policy manager keeps the first context for the whole process. */
    @Test
    public void updateInstallsPolicyWhenDigestMatchesAndListIsNotEmpty() throws Exception {
        ServiceController<HiActionService> controller = Robolectric.buildService(HiActionService.class).create();
        File dir = new File(app.getFilesDir(), "Touch_Policy");
        File manifest = new File(dir, "resourcemanifest.json");
        File list = new File(dir, "touchinformation.json");

        File unknown = policyZip("\"com.a\"", true);
        // Sent with an unrelated identity and without waiting, since this zip is expected to stay
        // in place.
        send("com.example.other", unknown);
        File good = policyZip("\"com.a\",\"com.b\"", true);
        update(TOUCH_POLICY, good);
        assertTrue(unknown.exists());
        assertFalse(good.exists());
        // No Central directory appears, so the policy is written only under Touch_Policy.
        assertFalse(new File(app.getFilesDir(), "Central").exists());
        assertTrue(manifest.exists());
        assertEquals("{\"packagename\":[\"com.a\",\"com.b\"]}", Files.readString(list.toPath()));

        list.delete();
        manifest.delete();
        update(TOUCH_POLICY, policyZip("\"com.c\"", false));
        assertTrue(manifest.exists());
        assertFalse(list.exists());

        update(TOUCH_POLICY, policyZip("", true));
        assertFalse(list.exists());
        controller.destroy();
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTargetAndKeepsToTheLimits() throws Exception {
        String target = app.getFilesDir() + "/unzipped/";
        Map<String, byte[]> entries = new TreeMap<>();
        entries.put("a.json", new byte[] {1});
        entries.put("../escape.json", new byte[] {2});
        try {
            StreamUtil.ZipUtil.unZip(zip(entries).getPath(), target);
            fail("an entry outside the target is refused");
        } catch (IllegalStateException expected) {
            // The TreeMap puts ../escape.json before a.json, and nothing may appear one level
            // above the target.
            assertFalse(new File(app.getFilesDir(), "escape.json").exists());
        }

        entries.clear();
        // Names f100 to f120 sort in the same order as their numbers, so f119 is the 20th entry
        // and f120 the 21st.
        for (int i = 0; i < 21; i++) {
            entries.put("f" + (100 + i), new byte[] {(byte) i});
        }
        try {
            StreamUtil.ZipUtil.unZip(zip(entries).getPath(), target);
            fail("more than 20 files are refused");
        } catch (IllegalStateException expected) {
            // The first 20 files are extracted before the 21st is refused, so f119 exists.
            assertTrue(new File(target, "f119").exists());
        }

        entries.clear();
        // One byte over 10 MiB, 10485761 bytes, in a single entry.
        entries.put("big", new byte[10 * 1024 * 1024 + 1]);
        try {
            StreamUtil.ZipUtil.unZip(zip(entries).getPath(), target);
            fail("more than 10 MiB in all is refused");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("Too big"));
        }

        entries.clear();
        entries.put("dir/b.json", new byte[] {3, 4});
        // An entry in a subdirectory that stays within the limits is extracted to the matching
        // path.
        StreamUtil.ZipUtil.unZip(zip(entries).getPath(), target);
        assertArrayEquals(new byte[] {3, 4}, Files.readAllBytes(new File(target, "dir/b.json").toPath()));
    }
}
