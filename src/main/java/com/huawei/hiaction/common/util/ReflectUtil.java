package com.huawei.hiaction.common.util;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Reflect Util class
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    private ReflectUtil() {
    }

    /**
     * Get Class By Name
     *
     * @param className Name of class
     * @return Return Class
     */
    public static Class<?> getClass(String className) {
        // This returns null rather than an Optional on failure, so callers must handle null.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogX.e(TAG, "ClassNotFoundException");
        }
        return null;
    }

    /**
     * Get method of a class
     *
     * @param className Class name
     * @param methodName Method name of the class
     * @param parameterTypes Parameter Type of Method
     * @return Return Method of class
     */
    public static Optional<Method> getMethod(Class<?> className, String methodName,
                                             Class<?>... parameterTypes) {
        // A null class, such as one that getClass could not find, gives an empty result instead of
        // an exception.
        if (className == null || TextUtils.isEmpty(methodName)) {
            return Optional.empty();
        }
        try {
            // Class.getMethod finds only public methods, including inherited ones.
            return Optional.ofNullable(className.getMethod(methodName, parameterTypes));
        } catch (SecurityException e) {
            LogX.e(TAG, "SecurityException ");
        } catch (NoSuchMethodException e) {
            LogX.e(TAG, "NoSuchMethodException ");
        }
        return Optional.empty();
    }

    /**
     * Invoke the method
     *
     * @param object Object of the method
     * @param method Method
     * @param parameters Parameters of method
     * @return Return execution result
     */
    public static Optional<Object> invoke(Object object, Method method, Object... parameters) {
        // Passing a null object is how the static methods in MonitorUtil are called.
        if (method == null) {
            LogX.e(TAG, "method==null");
            return Optional.empty();
        }
        try {
            // A method that returns null or is void also yields an empty result, the same as a
            // failed call.
            return Optional.ofNullable(method.invoke(object, parameters));
        } catch (InvocationTargetException e) {
            LogX.e(TAG, "InvocationTargetException ");
        } catch (IllegalAccessException e) {
            LogX.e(TAG, "IllegalAccessException ");
        }
        LogX.e(TAG, "UnsupportedOperationException");
        return Optional.empty();
    }

    /**
     * Judging whether the calling result is positive or not
     *
     * @param object object
     * @param method Method
     * @param parameters Parameters of method
     * @return true or false
     */
    public static boolean judgeInvokeResult(Object object, Method method, Object... parameters) {
        // This returns false both when the call fails and when the method returns null.
        return invoke(object, method, parameters).isPresent();
    }
}
