/*
 * Watches settings URIs and, when the last path segment is hitouch_user_agreement, reads that
 * global setting and sends a local user agreement broadcast carrying the key and its value.
 * ClearDataReceiver writes this same key when the related package's data is cleared.
 */
package com.huawei.hiaction.central.receiver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.util.LogX;

/**
 * Register to listen to Settings value change.
 */
public class SettingsValueChangeObserver extends ContentObserver {
    private static final String TAG = "SettingsValueChangeContentObserver";
    private Context context;

    /**
     * @param context application context.
     */
    public SettingsValueChangeObserver(Context context) {
        // The Handler binds to the constructing thread's looper, which must exist, and onChange is
        // delivered there.
        super(new Handler());
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogX.d(TAG, "the user agree change uri " + uri);
        if (uri == null) {
            return;
        }

        String equipUriPath = uri.getLastPathSegment();
        if ("hitouch_user_agreement".equals(equipUriPath)) {
            String agreeValue = Settings.Global.getString(context.getContentResolver(),
                    "hitouch_user_agreement");

            // A null or empty value sends nothing, so listeners only see values that are set.
            if (!TextUtils.isEmpty(agreeValue)) {
                Intent intent = new Intent("com.huawei.hiaction.user_agreement");
                intent.putExtra("key", "hitouch_user_agreement");
                intent.putExtra("agreeValue", agreeValue);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
