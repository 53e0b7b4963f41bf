package com.huawei.android.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the vendor analytics service, which is not rebuilt: a report is written to the
 * Android log as "report (event id) (content) (app)", so a run can see what was reported.
 */
public class HiViewEx {
    private static final String TAG = "HiViewEx";

    private HiViewEx() {
    }

    public static HiEventEx byContent(int eventId, Context context, String content) {
        HiEventEx event = new HiEventEx(eventId).putAppInfo(context);
        event.content = content;
        return event;
    }

    public static HiEventEx byJson(int eventId, JSONObject json) {
        HiEventEx event = new HiEventEx(eventId);
        event.content = String.valueOf(json);
        return event;
    }

    public static void report(HiEventEx event) {
        Log.i(TAG, "report " + event.eventId + " " + event.content + " " + event.appInfo);
    }
}
