/*
 * Checks that MessageDispatcher, once HiActionService has been created, calls a registered
 * service's method by name with the given arguments. Every dispatch result checked is an empty
 * Optional. A call on an unregistered type, an unknown method name, or arguments that don't fit
 * the method does not reach the service. After unregisterService the type no longer dispatches.
 */
package com.huawei.hiaction.central.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.huawei.hiaction.central.ActionAdapter;
import com.huawei.hiaction.common.api.IActionCommon;
import com.huawei.hiaction.common.api.IServiceCommon;
import com.huawei.hiaction.service.HiActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Routing of calls to services registered by type, once the service has set up the dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
    @Test
    public void registeredServiceMethodRunsByNameAndUnknownTypeOrNameGivesEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<HiActionService> controller = Robolectric.buildService(HiActionService.class).create();
        List<Object> calls = new ArrayList<>();
        // a business service handed in by its caller
        IServiceCommon express = new IServiceCommon() {
            @Override
            public void init(IActionCommon actionCommon, Context context) {
                calls.add(actionCommon);
            }

            @Override
            public void onPush(Context context, Intent intent) {
                calls.add(intent);
            }
        };
        IActionCommon common = ActionAdapter.getInstance(app).getActionCallback();
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.registerService(1, express);

        assertFalse(dispatcher.dispatch(1, "init", List.of(common, app)).isPresent());
        assertSame(common, calls.get(0));
        assertFalse(dispatcher.dispatch(2, "init", List.of(common, app)).isPresent());
        assertFalse(dispatcher.dispatch(1, "start", List.of()).isPresent());
        // onPush exists but takes a Context and an Intent, so two strings don't reach it.
        assertFalse(dispatcher.dispatch(1, "onPush", List.of("wrong", "arguments")).isPresent());
        assertEquals(1, calls.size());

        dispatcher.unregisterService(1);
        dispatcher.dispatch(1, "init", List.of(common, app));
        // Still one call: the init dispatched after unregisterService is not delivered.
        assertEquals(1, calls.size());
        controller.destroy();
    }
}
