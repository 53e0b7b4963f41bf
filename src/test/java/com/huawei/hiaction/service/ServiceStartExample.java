package com.huawei.hiaction.service;

import android.content.Intent;

import com.huawei.hiaction.outer.IActionInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The start command of the README: does the host's part (the application is created from the
 * manifest, then the service is created, started and bound) and prints what the service's own
 * binder answers. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartExample {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent("com.huawei.hiaction.common");
        ServiceController<HiActionService> controller = Robolectric.buildService(HiActionService.class, intent);
        controller.create().startCommand(0, 1);
        IActionInterface binder = IActionInterface.Stub.asInterface(controller.get().onBind(intent));
        System.out.println("getVersion: " + binder.getVersion());
        System.out.println("getProperty(comm_default_url): \"" + binder.getProperty("comm_default_url") + "\"");
        controller.destroy();
    }
}
