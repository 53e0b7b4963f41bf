package com.huawei.hiaction.common.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

/**
 * Adapter process, call HiAction process Configuration interface list.
 */
public interface IConfigurationCommon {
    /**
     * Register resource.
     *
     * @param contentValues register info
     * @return register result, a success or not
     */
    boolean registerRes(ContentValues contentValues);

    /**
     * Delete resource.
     *
     * @param packageName package name
     * @return delete result, a success or not
     */
    boolean deleteRes(String packageName);

    /**
     * Update resource.
     *
     * @param contentValues update info
     * @return update result, a success or not
     */
    boolean updateRes(ContentValues contentValues);

    /**
     * Query resource.
     *
     * @param packageName package name
     * @return query result, resource information or echo empty
     */
    String queryRes(String packageName);

    /**
     * Registered monitoring.
     *
     * @param resId     resource id
     * @param callback register a listener
     */
    void registerConfigurationCallback(String resId, IConfigurationCallback callback);

    /**
     * Cancel Registered monitoring.
     *
     * @param resId     resource id
     * @param callback register a listener
     */
    void unregisterConfigurationCallback(String resId, IConfigurationCallback callback);

    /**
     * Resource update and push service call this method to notify the current app that a resource status change.
     *
     * @param context context
     * @param intent intent
     */
    void updateResource(Context context, Intent intent);
}
