package com.huawei.hiaction.central.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.huawei.hiaction.common.api.IServiceCommon;
import com.huawei.hiaction.common.util.LogX;

import java.util.List;

/**
 * Holds the type-to-service registry used by dispatchers; subclasses supply init and the
 * list-based dispatch.
 */
public abstract class BaseDispatcher {
    private static final String TAG = "BaseDispatcher";

    protected SparseArray<IServiceCommon> mServiceMap = new SparseArray<>();

    abstract public void init();

    /**
     * 注册业务实例
     *
     * @param type 业务类型
     * @param service 业务实例
     */
    public void registerService(int type, IServiceCommon service) {
        LogX.i(TAG, "registerService type:" + type + " service:" + service);
        // SparseArray keeps one entry per int key, so registering a type again replaces its
        // service.
        mServiceMap.put(type, service);
        LogX.d(TAG, "Service array size:" + mServiceMap.size());
    }

    /**
     * 注销业务
     *
     * @param type 业务类型
     */
    public void unregisterService(int type) {
        LogX.i(TAG, "unregisterService type: " + type);
        // Removing a type that was never registered changes nothing.
        mServiceMap.remove(type);
    }

    /**
     * 执行业务
     *
     * @param type 业务类型
     * @param methodName 消息类型
     * @param params 消息内容
     * @return 处理结果
     */
    abstract public Object dispatch(int type, final String methodName, final List<Object> params);

    /**
     * 直接处理消息接口
     * 
     * @param method 消息类型
     *
     * @param context 上下文
     * @param intent 意图
     *
     * @return 处理结果
     */
    public Object dispatch(String method, Context context, Intent intent){
        // Returns null unless a subclass overrides it.
        return null;
    }
}
