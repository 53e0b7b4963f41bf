/*
 * Checks that a local MESSAGE_PIPE broadcast reaches the callback registered for the identity in
 * its destaction extra, running on a thread named MessagePipe. The test creates the service, takes
 * the pipe from ActionAdapter and registers two callbacks that record their identity and thread
 * name in a blocking queue. It then pushes broadcasts and polls that queue with timeouts. It also
 * checks that a push to the unbind-phone identity clears the bound phone, and that after the
 * service is destroyed, pushes are no longer delivered.
 */
package com.huawei.hiaction.central.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.central.ActionAdapter;
import com.huawei.hiaction.common.api.IMessagePipeCommon;
import com.huawei.hiaction.common.data.BaseHiActionSettings;
import com.huawei.hiaction.service.HiActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Message pipe: local broadcasts com.huawei.hiaction.MESSAGE_PIPE reach the callbacks of their
 * destination identity on the pipe thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePipeTest {
    private static final String UNBIND_PHONE = "com.huawei.hiaction.central.unbindphone";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Callbacks run on the pipe thread, so the test waits on this queue instead of reading a plain
     * list.
     */
    private final BlockingQueue<String> pushes = new LinkedBlockingQueue<>();

    private void push(String destination) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.huawei.hiaction.MESSAGE_PIPE").putExtra("destaction", destination));
        // LocalBroadcastManager delivers on the main looper, and idling it hands the intent to the
        // pipe, whose own thread then runs the callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void listen(IMessagePipeCommon pipe, String identity) {
        pipe.registerMessagePipeCallback(identity, (context, intent) ->
                pushes.add(identity + " on " + Thread.currentThread().getName()));
    }

    @Test
    public void pushReachesItsIdentityOnThePipeThreadAndUnbindPhoneRemovesThePhone() throws Exception {
        ServiceController<HiActionService> controller = Robolectric.buildService(HiActionService.class).create();
        IMessagePipeCommon pipe = ActionAdapter.getInstance(app).getActionCallback().getIMessagePipeCommon();
        listen(pipe, "com.example.identity");
        // registered after the built-in unbind-phone callback, so it runs after it
        listen(pipe, UNBIND_PHONE);
        // 0 means the number was accepted; a bound phone is needed so that the unbind push has an
        // effect to check.
        assertEquals(0, BaseHiActionSettings.bindPhone(app, "13812345678"));

        push("com.example.identity");
        assertEquals("com.example.identity on MessagePipe", pushes.poll(5, TimeUnit.SECONDS));
        push("com.example.other");
        // An identity with no callback: nothing arrives within 300 ms, and the phone stays bound.
        assertNull(pushes.poll(300, TimeUnit.MILLISECONDS));
        assertTrue(BaseHiActionSettings.getPhone(app).isPresent());

        push(UNBIND_PHONE);
        // This callback runs after the built-in unbind-phone one, so once it has fired the phone
        // has already been removed.
        assertEquals(UNBIND_PHONE + " on MessagePipe", pushes.poll(5, TimeUnit.SECONDS));
        assertFalse(BaseHiActionSettings.getPhone(app).isPresent());

        // once the service is gone, pushes are no longer delivered
        controller.destroy();
        // With the service destroyed, the same identity that was delivered earlier now gets
        // nothing within 300 ms.
        push("com.example.identity");
        assertNull(pushes.poll(300, TimeUnit.MILLISECONDS));
    }
}
