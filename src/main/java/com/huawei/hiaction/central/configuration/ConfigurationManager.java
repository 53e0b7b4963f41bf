/*
 * Process-wide singleton for IConfigurationCommon that forwards callback registration and removal
 * to ConfigurationThread's identity map. The resource update, register, delete and query methods
 * act on nothing and return fixed values: false, or null for queryRes.
 */
package com.huawei.hiaction.central.configuration;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.huawei.hiaction.common.api.IConfigurationCallback;
import com.huawei.hiaction.common.api.IConfigurationCommon;

public final class ConfigurationManager implements IConfigurationCommon {
    private static final Object instanceLock = new Object();
    private static volatile ConfigurationManager instance = null;

    /**
     * The context argument is not stored.
     */
    private ConfigurationManager(Context con) {}

    /**
     * Double-checked locking on instanceLock with a volatile field creates at most one instance,
     * even under concurrent first calls; the context passed in by later calls is ignored.
     */
    public static ConfigurationManager getInstance(Context con) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ConfigurationManager(con);
                }
            }
        }
        return instance;
    }

    @Override
    public void updateResource(Context context, Intent intent) {
        return;
    }

    @Override
    public boolean updateRes(ContentValues values) {
        return false;
    }

    @Override
    public boolean registerRes(ContentValues values) {
        return false;
    }

    @Override
    public boolean deleteRes(String resID) {
        return false;
    }

    @Override
    public void registerConfigurationCallback(String identity, IConfigurationCallback callback) {
        ConfigurationThread.getInstance().registerIdentity(identity, callback);
    }

    @Override
    public void unregisterConfigurationCallback(String identity, IConfigurationCallback callback) {
        ConfigurationThread.getInstance().unregisterIdentity(identity, callback);
    }

    @Override
    public String queryRes(String resID) {
        return null;
    }
}
