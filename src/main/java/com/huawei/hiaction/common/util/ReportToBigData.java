package com.huawei.hiaction.common.util;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.util.NoExtAPIException;

import org.json.JSONObject;

/**
 * Functional description:Confirm whether the user experience data is opened
 * and call the data report function interface
 */
public class ReportToBigData {

    /**
     * A missing setting is read as this value, which counts as not involved.
     */
    private static final int DEFAULT_INVOLVED_VALUE = 0;

    private static final int IS_INVOLVED = 1;

    private static final int NORMAL = 20;

    private static final String COLUMN_USER_EXPERIENCE_INVOLVED = "user_experience_involved";

    public static final int REPORT_BIG_DATA_HOMO_AI = 9001;

    private static final String TAG = "ReportToBigData";

    private ReportToBigData() {
    }

    /**
     * Description：determine whether the user has opened the user experience data mode
     *
     * @param context application context
     * @return result of judgement
     */
    public static final boolean isExperienceInvolved(Context context) {
        if (context == null) {
            LogX.d(TAG, "content is null");
            return false;
        }
        boolean isInvolved = false;
        // Only the exact value 1 counts as involved. Any other value is treated as not opted in.
        if (Settings.Secure.getInt(context.getContentResolver(), COLUMN_USER_EXPERIENCE_INVOLVED,
            DEFAULT_INVOLVED_VALUE) == IS_INVOLVED) {
            isInvolved = true;
        }
        LogX.d(TAG, "isInvolved:" + isInvolved);
        return isInvolved;
    }

    /**
     * report String log
     *
     * @param ctx application context
     * @param eventId eventId
     * @param crashReport report String log
     * @return if report succeed
     */
    public static boolean report(Context ctx, int eventId, String crashReport) {
        // Nothing is reported unless the user has opted in, and false is returned without calling
        // HiViewEx.
        if (!isExperienceInvolved(ctx)) {
            return false;
        }
        LogX.i(TAG, "report string");
        try {
            // The context is passed to byContent directly. The JSON and id variants instead attach
            // it through putAppInfo.
            HiViewEx.report(HiViewEx.byContent(eventId, ctx, crashReport));
        } catch (NoExtAPIException exc) {
            LogX.e(TAG, "report exception");
            return false;
        }

        return true;
    }

    /**
     * report Json object
     *
     * @param ctx application context
     * @param eventId eventId
     * @param json report Json object
     * @return if report succeed
     */
    public static boolean report(Context ctx, int eventId, JSONObject json) {
        // Every report overload applies the same opt-in check before sending.
        if (!isExperienceInvolved(ctx)) {
            return false;
        }
        HiViewEx.report(HiViewEx.byJson(eventId, json).putAppInfo(ctx));
        return true;
    }

    /**
     * report with simple event ID
     *
     * @param ctx application context
     * @param id eventId
     * @return if report succeed
     */
    public static boolean report(Context ctx, int id) {
        if (!isExperienceInvolved(ctx)) {
            return false;
        }
        // This sends an event with only the id and the app info attached.
        HiViewEx.report(new HiEventEx(id).putAppInfo(ctx));
        return true;
    }
}
