/*
 * Reports a failed resource download as a monitoring event, reaching a platform monitor class only
 * through reflection. The static block looks up the monitor and event-stream classes and their
 * five methods once. Each report opens a stream for a fixed event id, sets an integer error type
 * and a "version_resId" string, sends the event, and then closes the stream. If any method handle
 * is missing, the report is skipped and an error is logged.
 */
package com.huawei.hiaction.common.util;

import java.lang.reflect.Method;

/**
 * Util class for Big data upload
 */
public class MonitorUtil {
    private static final String TAG = "MonitorUtil";
    private static final Class<?> sClassIMonitor;
    private static final Class<?> sClassEventStream;
    private static final Method sMethodOpenEventStream;
    private static final Method sMethodSetParamInt;
    private static final Method sMethodSetParamString;
    private static final Method sMethodSendEvent;
    private static final Method sMethodCloseEventStream;
    private static final int RESOURCE_DOWNLOAD_EVENT_ID = 907501001;
    private static final String RESOURCE_DOWNLOAD_TYPE_PARAM = "errorType";
    private static final String RESOURCE_DOWNLOAD_RES_PARAM = "resId";

    static {
        // ReflectUtil.getClass returns null when a class is absent, and getMethod gives an empty
        // result for a null class, so each dependent handle below becomes null.
        sClassIMonitor = ReflectUtil.getClass("android.util.IMonitor");
        sClassEventStream = ReflectUtil.getClass("android.util.IMonitor$EventStream");
        sMethodOpenEventStream = ReflectUtil.getMethod(sClassIMonitor, "openEventStream", int.class)
            .orElse(null);
        sMethodSetParamInt = ReflectUtil.getMethod(sClassEventStream, "setParam", String.class, int.class)
            .orElse(null);
        sMethodSetParamString = ReflectUtil.getMethod(sClassEventStream, "setParam", String.class, String.class)
            .orElse(null);
        sMethodSendEvent = ReflectUtil.getMethod(sClassIMonitor, "sendEvent", sClassEventStream)
            .orElse(null);
        sMethodCloseEventStream = ReflectUtil.getMethod(sClassIMonitor, "closeEventStream", sClassEventStream)
            .orElse(null);
    }

    private MonitorUtil() {
    }

    /**
     * Report error info for resource download fail
     *
     * @param errorType error Type
     * @param resId resource Id
     * @param version resource version
     */
    public static void resourceDownloadUpload(int errorType, String resId, int version) {
        LogX.i(TAG, "resource Download Upload begin"
            + "--errorType:" + errorType
            + "--resId:" + resId
            + "--version:" + version);
        // All five handles must exist before any call, so a report never opens a stream it could
        // not also close.
        boolean invokeErrorTypeMissing = sMethodOpenEventStream == null || sMethodSetParamInt == null;
        boolean invokeResourceMissing = sMethodSetParamString == null
            || sMethodSendEvent == null || sMethodCloseEventStream == null;
        if (invokeErrorTypeMissing || invokeResourceMissing) {
            LogX.e(TAG, "resource Download Upload get emui methods null,can't monitor.");
            return;
        }
        // The monitor methods are invoked with a null receiver, as static methods; a failed
        // invocation or a null stream ends the report.
        Object eventStream = ReflectUtil.invoke(
            null,
            sMethodOpenEventStream,
            RESOURCE_DOWNLOAD_EVENT_ID)
            .orElse(null);
        if (eventStream == null) {
            LogX.e(TAG, "resource Download Upload get eventStream null,can't monitor.");
            return;
        }
        // For example, version 3 and resId "abc" give "3_abc".
        String resInfo = String.valueOf(version) + "_" + resId;
        // The event is sent only when both setParam calls return a non-null result.
        if (ReflectUtil.judgeInvokeResult(
            eventStream,
            sMethodSetParamInt,
            RESOURCE_DOWNLOAD_TYPE_PARAM,
            errorType)
            && ReflectUtil.judgeInvokeResult(
            eventStream,
            sMethodSetParamString,
            RESOURCE_DOWNLOAD_RES_PARAM,
            resInfo)) {
            ReflectUtil.invoke(
                null,
                sMethodSendEvent,
                eventStream)
                .orElse(null);
        }
        // Runs whether or not the send happened, so every opened stream is closed.
        ReflectUtil.invoke(
            null,
            sMethodCloseEventStream,
            eventStream)
            .orElse(null);
        LogX.d(TAG, "resource Download Upload end--resInfo:" + resInfo);
    }
}
