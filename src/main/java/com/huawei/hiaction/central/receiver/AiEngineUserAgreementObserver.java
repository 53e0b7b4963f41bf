/*
 * Watches settings URIs and, when the last path segment is fusion_assistant_privacy_on, reads that
 * secure setting and sends its value as a local user agreement broadcast with key and agreeValue
 * extras. Changes to any other URI are ignored.
 */
package com.huawei.hiaction.central.receiver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.util.LogX;

/**
 * Forwards changes of the fusion assistant privacy setting as a local user agreement broadcast.
 */
public class AiEngineUserAgreementObserver extends ContentObserver {
    private Context context;

    /**
     * @param context application context
     */
    public AiEngineUserAgreementObserver(Context context) {
        // The Handler binds to the constructing thread's looper, so the observer must be built on
        // a thread that has one, and onChange is delivered there.
        super(new Handler());
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogX.i("AiEngineUserAgreementObserver",
                "AiEngineUserAgreementObserver onChange");
        if (uri == null) {
            LogX.e("AiEngineUserAgreementObserver",
                    "AiEngineUserAgreementObserver onChange: uri is null");
            return;
        }

        String aiUriPath = uri.getLastPathSegment();
        if ("fusion_assistant_privacy_on".equals(aiUriPath)) {
            // The value is broadcast even when null or empty, unlike SettingsValueChangeObserver,
            // which skips empty values.
            String agreeValue = Settings.Secure.getString(context.getContentResolver(),
                    "fusion_assistant_privacy_on");
            Intent intent = new Intent("com.huawei.hiaction.user_agreement");
            intent.putExtra("key", "fusion_assistant_privacy_on");
            intent.putExtra("agreeValue", agreeValue);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
