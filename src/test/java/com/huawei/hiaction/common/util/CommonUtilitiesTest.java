/*
 * Exercises the shared helpers, one group per test: CommonUtil masking and device checks, and
 * agreement lookups across global, secure and local settings. It also covers SHA-256 digests, URL
 * and network checks, path filtering and file reads, file labels, experience-data reports, user
 * support and thread pools. Device properties are set as JVM system properties, which the helpers
 * read as such in this run. tearDown clears them because they outlive a single test.
 */
package com.huawei.hiaction.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.UserManager;
import android.provider.Settings;

import com.huawei.fileprotect.HwSfpPolicyManager;
import com.huawei.hiaction.common.data.BaseHiActionSettings;
import com.huawei.hiaction.httpclient.util.DeviceTokenGenerator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Common utilities on the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {
    /**
     * Lowercase hex SHA-256 of the three bytes "abc"; the Encrypt and DeviceTokenGenerator checks
     * all compare against it.
     */
    private static final String ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Only these keys are set by the tests; leaving "car" or the headless flag behind would
        // change the device-type answers in later tests.
        for (String key : new String[] {"ro.build.characteristics", "ro.fw.mu.headless_system_user",
            "ro.build.version.emui", "ro.com.google.gmsversion"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void commonUtilReadsDeviceAndSettings() {
        // Masking keeps the first 3 and last 6 characters around "***": "ABCDEFGHIJ" gives "ABC" +
        // "***" + "EFGHIJ". With 8 characters the two ends overlap ("ABC" and "CDEFGH"), while 7
        // characters give "".
        assertEquals("ABC***EFGHIJ", CommonUtil.secureNumber("ABCDEFGHIJ"));
        assertEquals("ABC***CDEFGH", CommonUtil.secureNumber("ABCDEFGH"));
        assertEquals("", CommonUtil.secureNumber("ABCDEFG"));
        // The serial is masked the same way: "SN12345678" keeps "SN1" and "345678".
        ShadowBuild.setSerial("SN12345678");
        assertEquals("SN1***345678", CommonUtil.processUdidNumber());
        assertEquals(0, CommonUtil.getCurrentUserId());

        // With no characteristics property the device counts as a phone.
        assertTrue(CommonUtil.PhoneModel.isPhone());
        assertFalse(CommonUtil.PhoneModel.isSupportGms());
        // The headless flag alone is not enough; isCarHeadlessSystemUser turns true only once the
        // device is also a car.
        System.setProperty("ro.fw.mu.headless_system_user", "true");
        assertFalse(CommonUtil.PhoneModel.isCarHeadlessSystemUser());
        System.setProperty("ro.build.characteristics", "car");
        assertTrue(CommonUtil.PhoneModel.isCar());
        assertTrue(CommonUtil.PhoneModel.isCarHeadlessSystemUser());
        System.setProperty("ro.build.version.emui", "EmotionUI_14");
        assertEquals("EmotionUI_14", BaseHiActionSettings.getEmuiVer());
        // An unset property falls back to the given default.
        assertEquals("none", CommonUtil.getSysProperty("ro.product.unset", "none"));

        // With no keypress type stored the answer is false, and of the three stored values only
        // "power" turns it on.
        assertFalse(CommonUtil.isPowerOpened(app));
        for (String[] type : new String[][] {{"power", "true"}, {"none", "false"}, {"volume", "false"}}) {
            Settings.Secure.putString(app.getContentResolver(), "invoke_hivoice_keypress_type", type[0]);
            assertEquals(type[0], Boolean.valueOf(type[1]), CommonUtil.isPowerOpened(app));
        }
    }

    @Test
    public void agreementsPreferGlobalSettingThenLocalProperty() {
        // The hitouch agreement starts false, and a local property of "true" turns it on.
        assertFalse(CommonUtil.getUserAgreement(app));
        BaseHiActionSettings.setProperty(app, "hitouch_user_agreement", "true");
        assertTrue(CommonUtil.getUserAgreement(app));
        // A global setting, once present, wins over the local property, so "false" here turns the
        // answer off again.
        Settings.Global.putString(app.getContentResolver(), "hitouch_user_agreement", "false");
        assertFalse(CommonUtil.getUserAgreement(app));
        // The hiboard agreement is read separately and compared without case, so "TRUE" makes the
        // result true even with the hitouch setting off.
        BaseHiActionSettings.setProperty(app, "hiboard_user_agreement", "TRUE");
        assertTrue(CommonUtil.getUserAgreement(app));

        // On a phone the secure privacy switch is enough; on a car it is not, and the separate
        // privacy_agree_state setting must also be "true".
        Settings.Secure.putString(app.getContentResolver(), "fusion_assistant_privacy_on", "true");
        assertTrue(CommonUtil.getAiEngineUserAgreement(app));
        System.setProperty("ro.build.characteristics", "car");
        assertFalse(CommonUtil.getAiEngineUserAgreement(app));
        Settings.Secure.putString(app.getContentResolver(), "privacy_agree_state", "true");
        assertTrue(CommonUtil.getAiEngineUserAgreement(app));
    }

    @Test
    public void deviceTokenAndDigestsAreSha256() throws Exception {
        // With serial "abc" the token is "2," + the SHA-256 of the serial + "_0" for either flag
        // value; a null context gives no token.
        ShadowBuild.setSerial("abc");
        assertEquals(Optional.of("2," + ABC_SHA256 + "_0"), new DeviceTokenGenerator().getDeviceToken(app, true));
        assertEquals(Optional.of("2," + ABC_SHA256 + "_0"), new DeviceTokenGenerator().getDeviceToken(app, false));
        assertEquals(Optional.empty(), new DeviceTokenGenerator().getDeviceToken(null, true));
        assertEquals(Optional.of(ABC_SHA256), DeviceTokenGenerator.getSha256Result("abc"));
        // Empty input gives Optional.empty() here, but an empty string from
        // Encrypt.getSha256String, not the digest of no bytes.
        assertEquals(Optional.empty(), DeviceTokenGenerator.getSha256Result(""));

        assertEquals(ABC_SHA256, Encrypt.getSha256String("abc"));
        assertEquals("", Encrypt.getSha256String(""));
        File file = new File(app.getFilesDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The file digest equals the string digest for the same bytes, and a missing file gives
        // Optional.empty().
        assertEquals(Optional.of(ABC_SHA256), Encrypt.getFileSha256(file));
        assertEquals(Optional.empty(), Encrypt.getFileSha256(new File(app.getFilesDir(), "missing")));
    }

    @Test
    public void networkUtilChecksUrlsRecencyAndConnection() {
        // Braces, a fragment mark and the empty string are refused, while query separators such as
        // '?', '=' and '&' pass.
        assertFalse(NetworkUtil.isUrlValid("http://host/a{b}"));
        assertFalse(NetworkUtil.isUrlValid("http://host/a#b"));
        assertFalse(NetworkUtil.isUrlValid(""));
        assertTrue(NetworkUtil.isUrlValid("https://host/path?query=1&b=2"));

        // A change one minute after the given time is ignored and one two hours after is not, so
        // the cut-off lies between those two ages.
        assertTrue(NetworkUtil.ignoreNetworkChange(System.currentTimeMillis() - 60_000));
        assertFalse(NetworkUtil.ignoreNetworkChange(System.currentTimeMillis() - 2 * 3_600_000));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Availability follows the active network: a connected Wi-Fi network counts, and no active
        // network does not.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isNetworkAvailable(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(app));
    }

    @Test
    public void streamUtilFiltersPathsAndReadsFiles() throws Exception {
        // checkFile drops characters it does not allow, here the tab and the accented letter,
        // leaving "a/b.json".
        assertEquals(Optional.of("a/b.json"), StreamUtil.FileToolkit.checkFile("a/\tb\u00e9.json"));
        // A ".." path segment, whether at the end or in the middle, makes a path unsafe.
        assertFalse(StreamUtil.FileToolkit.isSafePath("a/.."));
        assertFalse(StreamUtil.FileToolkit.isSafePath("a/../b.json"));
        assertTrue(StreamUtil.FileToolkit.isSafePath("a/b.json"));

        File file = new File(app.getFilesDir(), "data.json");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertEquals(3, StreamUtil.FileUtil.readFile(file.getPath()).get().length);
        new File(app.getFilesDir(), "sub").mkdirs();
        // The ".." path is refused even though it resolves to the existing data.json, and a
        // directory does not pass checkFileExist.
        assertEquals(Optional.empty(), StreamUtil.FileUtil.readFile(app.getFilesDir() + "/sub/../data.json"));
        assertFalse(StreamUtil.FileUtil.checkFileExist(app.getFilesDir().getPath()));
        assertEquals(Optional.empty(), StreamUtil.FileUtil.readFile(file.getPath() + ".missing"));
        // Asset material_part_1.info is read as text of digits and spaces; an absent asset gives
        // Optional.empty().
        assertTrue(StreamUtil.FileUtil.getFromAssets(app, "material_part_1.info").get().matches("[0-9 ]+\\s*"));
        assertEquals(Optional.empty(), StreamUtil.FileUtil.getFromAssets(app, "missing.info"));

        File folder = new File(app.getFilesDir(), "folder/inner");
        folder.mkdirs();
        // deleteFolder removes the folder along with its nested subfolder, and returns false once
        // there is nothing left to delete.
        assertTrue(StreamUtil.FileUtil.deleteFolder(folder.getParent()));
        assertFalse(new File(app.getFilesDir(), "folder").exists());
        assertFalse(StreamUtil.FileUtil.deleteFolder(folder.getParent()));
    }

    @Test
    public void fileLabelIsSetOnceOnExistingFiles() throws Exception {
        File file = new File(app.getFilesDir(), "labelled");
        Files.write(file.toPath(), new byte[] {1});
        // The first label sticks: the S4 call does not replace S2, and a file that does not exist
        // gets no label.
        FileLabelUtil.setFileLabelUtil(app, file.getPath(), FileLabelUtil.LabelLevel.S2);
        FileLabelUtil.setFileLabelUtil(app, file.getPath(), FileLabelUtil.LabelLevel.S4);
        assertEquals("S2", HwSfpPolicyManager.getDefault().getLabel(app, file.getPath(), "SecurityLevel"));

        String missing = new File(app.getFilesDir(), "missing").getPath();
        FileLabelUtil.setFileLabelUtil(app, missing, FileLabelUtil.LabelLevel.S2);
        assertNull(HwSfpPolicyManager.getDefault().getLabel(app, missing, "SecurityLevel"));
    }

    @Test
    public void reportsGoOutOnlyWithExperienceDataOn() throws Exception {
        // Reports are refused until the secure user_experience_involved setting is 1. After that,
        // both forms log one entry each under the HiViewEx tag, and the first entry starts with
        // the event id and its JSON.
        assertFalse(ReportToBigData.report(app, 9001, new JSONObject().put("k", 1)));
        Settings.Secure.putInt(app.getContentResolver(), "user_experience_involved", 1);
        assertTrue(ReportToBigData.report(app, 9001, new JSONObject().put("k", 1)));
        assertTrue(ReportToBigData.report(app, 9002));
        assertTrue(ShadowLog.getLogsForTag("HiViewEx").get(0).msg.startsWith("report 9001 {\"k\":1}"));
        assertEquals(2, ShadowLog.getLogsForTag("HiViewEx").size());
    }

    @Test
    public void onlyTheAdminUserIsSupportedUnlessTheSystemUserIsHeadless() {
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        // A non-admin user is supported only when the system user is headless, while an admin user
        // is supported either way. init is called again after each change so the check runs on the
        // new state.
        shadowOf(users).setIsAdminUser(false);
        System.setProperty("ro.fw.mu.headless_system_user", "true");
        UserHandler.init(app);
        assertTrue(UserHandler.isUserSupported());
        System.clearProperty("ro.fw.mu.headless_system_user");
        UserHandler.init(app);
        assertFalse(UserHandler.isUserSupported());
        shadowOf(users).setIsAdminUser(true);
        UserHandler.init(app);
        assertTrue(UserHandler.isUserSupported());
    }

    @Test
    public void threadPoolsRunTasksAndDropWhatDoesNotFit() throws Exception {
        // The first task blocks the single worker, so the 130 that follow wait in the queue. Only
        // 128 of them run, so the queue holds 128 and the other 2 are dropped without execute
        // throwing.
        ExecutorService single = ThreadPoolUtils.newSingleThreadPool();
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        single.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        for (int i = 0; i < 130; i++) {
            single.execute(ran::incrementAndGet);
        }
        // The latch is released only after all submissions so the worker stays busy while the
        // queue fills; releasing earlier would let it drain tasks, and all 130 could run.
        release.countDown();
        single.shutdown();
        assertTrue(single.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(128, ran.get());

        try {
            // A pool of zero threads is rejected with IllegalArgumentException.
            ThreadPoolUtils.newFixedThreadPool(0);
            fail("a fixed pool needs a thread");
        } catch (IllegalArgumentException expected) {
            // documented: at least one thread
        }
    }
}
