package com.huawei.hiaction.common.api;

import android.content.Context;
import android.content.Intent;

/**
 * The interface of service.
 */
public interface IServiceCommon {
    /**
     * Initializes operation.
     *
     * @param actionCommon For service the obtain entity.
     * @param context       Context
     */
    void init(IActionCommon actionCommon, Context context);

    /**
     * Hitouch pushes intent and the listener will callback the service.
     *
     * @param context context
     * @param intent intent
     */
    @Deprecated
    void onPush(Context context, Intent intent);
}
