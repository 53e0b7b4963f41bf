/*
 * Resource-manager Binder endpoint whose register, update, delete, query and download-status
 * methods return fixed false or null values. Its download, version-query and listener methods only
 * log and check their argument for null, and never call the listener or callback. Only two methods
 * read real data. getServerBaseUrl asks the action adapter singleton and turns an empty Optional
 * into null. getTypeEnable reports whether the stored setting for a type equals 1.
 */
package com.huawei.hiaction.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import com.huawei.hiaction.central.ActionAdapter;
import com.huawei.hiaction.common.data.BaseHiActionSettings;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.outer.DownloadListener;
import com.huawei.hiaction.outer.IResourceManagerInterface;
import com.huawei.hiaction.outer.ResourceCallback;

import java.util.Optional;

/**
 * ResourceManagerImpl; resource operations are not supported in this build.
 */
public class ResourceManagerImpl extends IResourceManagerInterface.Stub {
    private static final String TAG = "ResourceManagerImpl";

    private Context mContext;

    ResourceManagerImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerRes(ContentValues data) throws RemoteException {
        // Returns false for any data, including null.
        return false;
    }

    @Override
    public boolean updateRes(ContentValues data) throws RemoteException {
        return false;
    }

    @Override
    public boolean deleteRes(String params) throws RemoteException {
        return false;
    }

    @Override
    public String queryRes(String queryData) throws RemoteException {
        // Returns null for any query string.
        return null;
    }

    @Override
    public String queryByPackage(String packageName) throws RemoteException {
        return null;
    }

    @Override
    public void download(String downloadUrl, DownloadListener listener) throws RemoteException {
        LogX.d(TAG, "oversea download,params:" + downloadUrl);
        // Both branches end the method; the listener is not called on any path, so no progress or
        // result arrives through it.
        if (listener == null) {
            LogX.e(TAG, "listener is null, no need to continue");
        }
    }

    @Override
    public void queryVersion(String resName, ResourceCallback callback) throws RemoteException {
        LogX.d(TAG, "oversea queryVersion,params:" + resName);
        // The callback receives neither onSuccess nor onError, whether or not it is null.
        if (callback == null) {
            LogX.e(TAG, "callback is null, no need to continue");
        }
    }

    @Override
    public void setDownloadListener(long id, DownloadListener listener) throws RemoteException {
        LogX.d(TAG, "oversea setDownloadListener,downloadId:" + id);
        if (listener == null) {
            LogX.e(TAG, "listener is null, no need to continue");
        }
    }

    @Override
    public boolean isDownloading(long id) throws RemoteException {
        // Reports false for every id.
        return false;
    }

    @Override
    public String getServerBaseUrl() throws RemoteException {
        LogX.d(TAG, "oversea getServerBaseUrl");
        Optional<String> opt = ActionAdapter.getInstance(mContext).getServerBaseUrl();
        // An empty Optional becomes null, which is the value the Binder caller receives.
        return opt.orElse(null);
    }

    @Override
    public boolean getTypeEnable(int action) throws RemoteException {
        LogX.d(TAG, "oversea getTypeEnable type\uff1a" + action);
        // Only a stored value of exactly 1 counts as enabled; for example, 0, -1 or 2 all give
        // false.
        return BaseHiActionSettings.getTypeEnable(mContext, action) == 1;
    }
}
