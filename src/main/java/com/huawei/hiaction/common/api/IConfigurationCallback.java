package com.huawei.hiaction.common.api;

import android.content.Context;
import android.content.Intent;

/**
 * Configuration callback interface.
 */
public interface IConfigurationCallback {
    /**
     * Callback interface method.
     * Notifies adapter process a resource status change.
     *
     * @param context context
     * @param intent intent
     */
    void onResChange(Context context, Intent intent);
}
