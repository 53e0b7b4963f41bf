/*
 * Drives the service's power-key assistant path and checks which assistant it starts, which scenes
 * block it, and what it reports. setUp gives the device the state that a successful press needs:
 * power chosen as the invoking key, device provisioned, user-experience data allowed and screen
 * off. It then creates the service. Each test installs packages and sets the answers a fake
 * content provider returns, calls pressPowerKey, and inspects started activities and services, the
 * wake lock, a secure flag and the analytics log lines reduced by reportedWakeTypes. tearDown
 * destroys the service and clears the static provider answers and the system properties the tests
 * set.
 */
package com.huawei.hiaction.central.homo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.hiaction.AnsweringProvider;
import com.huawei.hiaction.service.HiActionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Power-key assistant: startService with action com.huawei.hiaction.HOMOAI.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerKeyAssistantTest {
    private static final String HIVOICE = "com.huawei.hiassistantoversea";

    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<HiActionService> controller;

    @Before
    public void setUp() {
        // The secure setting that names the invoking key; pressNeedsPowerKeyType… shows that the
        // value none makes a press do nothing.
        Settings.Secure.putString(app.getContentResolver(), "invoke_hivoice_keypress_type", "power");
        // A provisioned device; blockingScenes… sets this to 0 and gets wake type 1 with nothing
        // started.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // Allows analytics reports; with 0 the assistant still starts, but nothing is logged under
        // HiViewEx.
        Settings.Secure.putInt(app.getContentResolver(), "user_experience_involved", 1);
        // The screen is off before each press, and a started assistant is then expected to have
        // taken a wake lock.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        controller = Robolectric.buildService(HiActionService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // ANSWERS is static, so answers from one test would otherwise leak into the next.
        AnsweringProvider.ANSWERS.clear();
        // System properties are process-wide, so each one that a test may set is cleared here.
        for (String key : new String[] {"cover.state", "sys.super_power_save", "ro.com.google.gmsversion",
            "ro.config.hw_power_voice_key"}) {
            System.clearProperty(key);
        }
    }

    /** Presses the power key: the framework starts the service with the assistant event. */
    private void pressPowerKey() {
        // Clears the log so that reportedWakeTypes sees only this press's reports.
        ShadowLog.clear();
        // startCommand delivers the intent to onStartCommand with flags 0 and start id 1, with
        // press_type 2 and event_type 1 as extras.
        controller.withIntent(new Intent("com.huawei.hiaction.HOMOAI").putExtra("press_type", 2)
                .putExtra("event_type", 1)).startCommand(0, 1);
    }

    /** The wake types reported to the analytics service since the last press. */
    private static List<String> reportedWakeTypes() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiViewEx")) {
            // Keeps only the braced wake type, so "report 991649001 {wake_type:3} …" becomes
            // "{wake_type:3}". A message that does not match the pattern is kept whole.
            reports.add(item.msg.replaceAll("report 991649001 (\\{wake_type:\\d+\\}).*", "$1"));
        }
        return reports;
    }

    private ApplicationInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Flagged as a system app; the lookalike test instead installs an unflagged package with
        // its own signature.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    /** Installs the voice assistant app with its provider answering the given support. */
    private void installHiVoice(boolean voiceSupported, String thirdAssistant) {
        // Publishes the fake provider under the HiVoice package, so calls to that authority are
        // answered from AnsweringProvider.ANSWERS.
        AnsweringProvider.publish(install(HIVOICE),
                "com.huawei.hiassistantoversea.setting.search.SearchSupportedProvider");
        answerVoiceSupport(voiceSupported);
        answerThirdAssistant(thirdAssistant);
    }

    private static void answerVoiceSupport(boolean voiceSupported) {
        Bundle answer = new Bundle();
        answer.putBoolean("IS_SUPPORT", voiceSupported);
        // Keyed by the provider method name; this Bundle is returned for a call to
        // checkVoiceSupport.
        AnsweringProvider.ANSWERS.put("checkVoiceSupport", answer);
    }

    private static void answerThirdAssistant(String thirdAssistant) {
        Bundle answer = new Bundle();
        answer.putString("PACKAGE_NAME", thirdAssistant);
        // An empty name counts as no third-party assistant, which sends the choice on to the GMS
        // path.
        AnsweringProvider.ANSWERS.put("checkPower3rdVoiceSupport", answer);
    }

    @Test
    public void powerKeyStartsYandexWakesScreenVibratesAndReports() {
        // Only the Yandex package is installed here; there is no HiVoice provider.
        install("com.yandex.huawei.alice");

        pressPowerKey();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.action.VOICE_ASSISTANT", started.getAction());
        assertEquals("com.yandex.huawei.alice", started.getPackage());
        assertEquals(11, started.getIntExtra("com.yandex.huawei.alice.extra.SERVICE_START_MODE", 0));
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        // A successful press records, by setting this secure flag to 1, that the power key invoked
        // the assistant.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "power_invoke_hivoice_used", 0));
        assertEquals(List.of("{wake_type:0}"), reportedWakeTypes());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // The vibration is delayed: at 199 ms nothing vibrates, and one more millisecond starts a
        // 19 ms vibration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(19, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void assistantChoiceFollowsOrder() {
        // no voice provider to call and no GMS: nothing to start
        pressPowerKey();
        // Neither a provider nor GMS is present, so nothing is started and nothing is reported.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(reportedWakeTypes().isEmpty());

        // no voice provider to call, with GMS: the Google Assistant path
        System.setProperty("ro.com.google.gmsversion", "14");
        pressPowerKey();
        assertEquals(List.of("{wake_type:0}"), reportedWakeTypes());
        assertNull(shadowOf(app).getNextStartedActivity());

        // HiVoice supported: its service, before a named third-party assistant
        installHiVoice(true, "com.third.assistant");
        // Earlier presses may have started services, and clearing them makes the next
        // getNextStartedService this press's.
        shadowOf(app).clearStartedServices();
        pressPowerKey();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.huawei.vassistant.services.STARTASSISTANT", service.getAction());
        assertEquals(HIVOICE, service.getPackage());
        assertEquals(11, service.getIntExtra("com.huawei.vassistant.extra.SERVICE_START_MODE", 0));

        // HiVoice not supported: the named third-party assistant's ASSIST activity
        answerVoiceSupport(false);
        pressPowerKey();
        Intent assist = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.ASSIST", assist.getAction());
        assertEquals("com.third.assistant", assist.getPackage());

        // no package named: the GMS path again
        answerThirdAssistant("");
        pressPowerKey();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("{wake_type:0}"), reportedWakeTypes());

        // Yandex comes first
        install("com.yandex.huawei.alice");
        pressPowerKey();
        assertEquals("com.yandex.huawei.alice", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void blockingScenesReportTheirWakeTypeAndStartNothing() {
        install("com.yandex.huawei.alice");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        // Each scene is set, pressed and undone before the next one, so each report carries only
        // its own wake type: ringing 3, cover closed 5, super power save 6, not provisioned 1.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        pressPowerKey();
        assertEquals(List.of("{wake_type:3}"), reportedWakeTypes());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        System.setProperty("cover.state", "closed");
        pressPowerKey();
        assertEquals(List.of("{wake_type:5}"), reportedWakeTypes());
        System.clearProperty("cover.state");

        System.setProperty("sys.super_power_save", "true");
        pressPowerKey();
        assertEquals(List.of("{wake_type:6}"), reportedWakeTypes());
        System.clearProperty("sys.super_power_save");

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        pressPowerKey();
        assertEquals(List.of("{wake_type:1}"), reportedWakeTypes());

        // Although Yandex is installed, none of the four presses started an activity or took a
        // wake lock.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void pressNeedsPowerKeyTypeAndAssistSupportAndReportsOnlyWithExperienceData() {
        installHiVoice(true, "");
        shadowOf(app).clearStartedServices();
        // With the key type none, nothing starts even though HiVoice is supported.
        Settings.Secure.putString(app.getContentResolver(), "invoke_hivoice_keypress_type", "none");
        pressPowerKey();
        assertNull(shadowOf(app).getNextStartedService());

        Settings.Secure.putString(app.getContentResolver(), "invoke_hivoice_keypress_type", "power");
        // A power voice key property of false blocks the press in the same way.
        System.setProperty("ro.config.hw_power_voice_key", "false");
        pressPowerKey();
        assertNull(shadowOf(app).getNextStartedService());

        System.clearProperty("ro.config.hw_power_voice_key");
        // With experience data off, the assistant starts but no report is logged.
        Settings.Secure.putInt(app.getContentResolver(), "user_experience_involved", 0);
        pressPowerKey();
        assertEquals(HIVOICE, shadowOf(app).getNextStartedService().getPackage());
        assertTrue(reportedWakeTypes().isEmpty());
    }

    @Test
    public void refusedAssistantServiceFallsBackToItsActivityAndCountsAsStarted() {
        installHiVoice(true, "com.third.assistant");
        // A context whose startService always throws SecurityException, as a refused background
        // start would.
        ContextWrapper refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new SecurityException("background start not allowed");
            }
        };

        // Called directly rather than through the service, so that the refusing context is the one
        // used.
        HomoAiManager.getInstance().handleHomoAiEvent(refusing, HomoAiManager.POWER_KEY, 1);

        // The refused service start falls back to HiVoice's VOICE_ASSISTANT activity, and the
        // press then counts as a success, with a wake lock, the used flag and a wake type 0
        // report.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.action.VOICE_ASSISTANT", started.getAction());
        assertEquals(HIVOICE, started.getPackage());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "power_invoke_hivoice_used", 0));
        assertEquals(List.of("{wake_type:0}"), reportedWakeTypes());
    }

    @Test
    public void assistantProviderOfAnotherSignerUnderTheAssistantsNameIsNotCalled() {
        // A package under HiVoice's name, with a signature of its own and no system flag.
        PackageInfo lookalike = new PackageInfo();
        lookalike.packageName = HIVOICE;
        lookalike.signatures = new Signature[] {new Signature("0102")};
        lookalike.applicationInfo = new ApplicationInfo();
        lookalike.applicationInfo.packageName = HIVOICE;
        shadowOf(app.getPackageManager()).installPackage(lookalike);
        // Its provider would answer with support and a third-party name if it were called.
        AnsweringProvider.publish(lookalike.applicationInfo,
                "com.huawei.hiassistantoversea.setting.search.SearchSupportedProvider");
        answerVoiceSupport(true);
        answerThirdAssistant("com.third.assistant");
        shadowOf(app).clearStartedServices();

        pressPowerKey();

        // Nothing is started and nothing is reported, so neither provider answer was acted on.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(reportedWakeTypes().isEmpty());
    }
}
