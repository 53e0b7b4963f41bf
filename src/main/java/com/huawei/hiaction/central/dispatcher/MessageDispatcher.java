/*
 * Routes a call, chosen by service type and method name, to a registered IServiceCommon through
 * reflection. init fills a name-to-Method table from the methods IServiceCommon declares. dispatch
 * finds the service in the inherited mServiceMap, checks that the name is in the table, invokes
 * the method with params as its arguments and wraps the result in an Optional. init must run
 * before dispatch, which DispatcherFactory.init does; until then the table is empty and every
 * dispatch returns empty.
 */
package com.huawei.hiaction.central.dispatcher;

import com.huawei.hiaction.common.api.IServiceCommon;
import com.huawei.hiaction.common.util.LogX;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MessageDispatcher extends BaseDispatcher {
    private static final Object LOCK_INIT = new Object();

    private static final String TAG = "MessageDispatcher";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MessageDispatcher sDispatcher = null;

    // 使用map加速，方法名称---方法
    private Map<String, Method> mMethodCounts = new HashMap<>();

    /**
     * dispatch has already confirmed the name is in the table, so method is non-null here. Each
     * reflection failure is logged and leaves the result null, which dispatch turns into
     * Optional.empty(). For example, params ["a", 3] becomes {"a", 3} and fills the method's two
     * parameters.
     */
    private Object dispatchMethod(final String methodName, final IServiceCommon service,
        final List<Object> params) {
        Object returnResult = null;
        Object[] objectArr = null;
        if (params != null) {
            objectArr = params.toArray(new Object[0]);
        }

        Method method = mMethodCounts.get(methodName);

        // 代理模式进行业务分发
        try {
            // Passing null as the argument array is accepted for a no-argument method. An argument
            // count or type mismatch raises IllegalArgumentException.
            returnResult = method.invoke(service, objectArr);
        } catch (IllegalAccessException exp) {
            LogX.e(TAG, "illegal access exception: methodName:" + methodName + exp.getMessage());
        } catch (InvocationTargetException exp) {
            // Wraps any exception thrown by the service method itself.
            LogX.e(TAG, "invocation target exception: methodName:" + methodName + exp.getMessage());
        } catch (IllegalArgumentException ex) {
            String exp = "wrong argument exception: methodName:" + methodName;
            LogX.e(TAG, exp);
        }

        return returnResult;
    }


    /**
     * 获取消息分发的实例
     *
     * @return 消息分发对象
     */
    public static MessageDispatcher getInstance() {
        if (sDispatcher == null) {
            synchronized (LOCK_INIT) {
                if (sDispatcher == null) {
                    sDispatcher = new MessageDispatcher();
                }

            }
        }
        return sDispatcher;
    }

    private MessageDispatcher() {
    }

    private void initParamCount() {
        Class<IServiceCommon> cls = IServiceCommon.class;
        Method[] methods = cls.getDeclaredMethods();
        for (Method method : methods) {
            mMethodCounts.put(method.getName(), method);
        }
    }

    @Override
    public void init() {
        initParamCount();
    }

    @Override
    public Optional<Object> dispatch(int type, final String methodName, final List<Object> params) {
        LogX.d(TAG, "type:" + type + " methodName:" + methodName + " params:" + params);
        Object result = null;

        int mapSize = mServiceMap.size();
        IServiceCommon service = mServiceMap.get(type);

        LogX.i(TAG, "service map size is:" + mapSize);
        if (service == null) {
            LogX.e(TAG, "dispatch can not get service by type:" + type + " size:" + mapSize);
            return Optional.empty();
        }
        // Checking here keeps a null Method from ever reaching dispatchMethod.
        if (mMethodCounts.get(methodName) == null) {
            LogX.e(TAG, "methodCounts with no methodName:" + methodName);
            return Optional.empty();
        }

        result = dispatchMethod(methodName, service, params);

        return Optional.ofNullable(result);
    }
}
