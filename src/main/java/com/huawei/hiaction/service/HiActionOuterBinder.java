/*
 * Serves the outer action interface over Binder: it reports a fixed API version, answers one
 * property read, and validates and stores property writes. It also hands out a resource manager
 * that is created lazily, at most once per binder, using double-checked locking on a static lock
 * and a volatile field. setProperty accepts only a fixed set of keys whose value is exactly "true"
 * or "false". It returns 101 for anything else and 0 after storing through the settings class.
 */
package com.huawei.hiaction.service;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiaction.common.data.BaseHiActionSettings;
import com.huawei.hiaction.common.data.HiActionSettings;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.outer.IActionInterface;
import com.huawei.hiaction.outer.IResourceManagerInterface;

/**
 * HiAction binder for outer callers.
 */
class HiActionOuterBinder extends IActionInterface.Stub {
    private static final String TAG = "HiActionOuterBinder";

    private static final String API_VERSION = "2.1.2";

    /**
     * Static, so one lock is shared by every instance even though each instance keeps its own
     * manager field.
     */
    private static final Object LOCK = new Object();

    private Context mContext;

    /**
     * Volatile so a thread that reads a non-null value without the lock in getResourceManager also
     * sees the fully constructed object.
     */
    private volatile IResourceManagerInterface mResourceManager = null;

    HiActionOuterBinder(Context context) {
        mContext = context;
    }

    private boolean checkProperty(String key, String value) {
        LogX.d(TAG, "oversea checkProperty key:" + key + " value:" + value);
        // A null or empty key or value is rejected before the switch.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        switch (key) {
            case "hitouch_user_agreement":
            case "comm_enable_Hitouch_used":
            case "comm_enable_Hitouch_collect":
            case "comm_enable_Hitouch_switch_state":
            case "hiboard_user_agreement":
            case "judgeDigestIntelligentTips":
            case "judgeIMSIntelligentTips":
                // Boolean.toString yields lowercase "true" and "false", so the match is exact. For
                // example, ("hiboard_user_agreement", "true") passes, while "True", "1" or "yes"
                // fail.
                return value.equals(Boolean.toString(false)) || value.equals(Boolean.toString(true));
            default:
                break;
        }
        // Any key not listed above is rejected whatever its value.
        return false;
    }

    private void initResourceManager() {
        LogX.d(TAG, "oversea initResourceManager");
        synchronized (LOCK) {
            // Re-checked under the lock so two threads that both saw null create only one manager.
            if (mResourceManager == null) {
                mResourceManager = new ResourceManagerImpl(mContext);
            }
        }
    }

    @Override
    public String getProperty(String key) throws RemoteException {
        LogX.d(TAG, "oversea getProperty key:" + key);
        // Only this key is answered; the literal-first equals also makes a null key return null
        // instead of throwing.
        if ("comm_default_url".equals(key)) {
            return HiActionSettings.getDefaultUrl();
        }
        return null;
    }

    @Override
    public IResourceManagerInterface getResourceManager() throws RemoteException {
        LogX.d(TAG, "oversea getResourceManager");
        // Lock-free fast path once the manager exists.
        if (mResourceManager == null) {
            initResourceManager();
        }
        return mResourceManager;
    }

    @Override
    public String getVersion() throws RemoteException {
        LogX.d(TAG, "oversea getVersion");
        return API_VERSION;
    }

    @Override
    public int setProperty(String key, String value) throws RemoteException {
        LogX.d(TAG, "oversea setProperty key:" + key + " value:" + value);
        if (!checkProperty(key, value)) {
            // 101 means the key or value failed validation and nothing was stored.
            return 101;
        }
        BaseHiActionSettings.setProperty(mContext, key, value);
        return 0;
    }
}
