package com.huawei.android.app;

import android.content.Context;

/**
 * Stand-in for the vendor analytics event: an event id, its content and the reporting app.
 */
public class HiEventEx {
    final int eventId;

    String content = "";

    String appInfo = "";

    public HiEventEx(int eventId) {
        this.eventId = eventId;
    }

    public HiEventEx putAppInfo(Context context) {
        appInfo = context.getPackageName();
        return this;
    }
}
