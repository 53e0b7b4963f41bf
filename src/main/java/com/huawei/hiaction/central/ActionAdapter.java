/*
 * Keeps one process-wide adapter that stores the most recently supplied Context in a static field
 * and hands out lazily created callback objects. Every getInstance call overwrites that Context,
 * including calls that find the instance already built, so init() and ActionCommonCallback use the
 * one from the latest call. init() passes the Context to the dispatcher and adapter utility
 * initialisers. The configuration accessor returns null until some Context has been stored.
 */
package com.huawei.hiaction.central;

import android.content.Context;

import com.huawei.hiaction.central.configuration.ConfigurationManager;
import com.huawei.hiaction.central.dispatcher.DispatcherFactory;
import com.huawei.hiaction.central.message.MessagePipeBridge;
import com.huawei.hiaction.central.message.UnbindPhoneCallback;
import com.huawei.hiaction.central.util.ActionAdapterUtil;
import com.huawei.hiaction.central.util.UrlUtil;
import com.huawei.hiaction.common.api.IActionCommon;
import com.huawei.hiaction.common.api.IConfigurationCommon;
import com.huawei.hiaction.common.api.IMessagePipeCommon;
import com.huawei.hiaction.common.util.LogX;

import java.util.Optional;

/**
 * Adapter that provides the common action callbacks.
 */
public final class ActionAdapter {
    private static final String TAG = "ActionAdapter";
    private static final Object LOCK_INIT = new Object();

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully published instance.
     */
    private static volatile ActionAdapter sAdapter = null;
    private static Context sContext = null;

    private ActionCommonCallback mActionCommon = null;
    private UnbindPhoneCallback mCentralMessageCallback = null;

    private ActionAdapter(Context context) {
        sContext = context;
    }

    /**
     * Get singleton instance.
     *
     * @param context the context
     * @return ActionAdapter instance
     */
    public static ActionAdapter getInstance(Context context) {
        // Fast path: the instance already exists, but the Context argument still replaces the
        // stored one.
        if (sAdapter != null) {
            synchronized (LOCK_INIT) {
                sContext = context;
            }
            return sAdapter;
        }

        // The second check under the lock stops two racing first callers from building two
        // adapters.
        synchronized (LOCK_INIT) {
            if (sAdapter == null) {
                sAdapter = new ActionAdapter(context);
            }
        }
        return sAdapter;
    }

    public ActionCommonCallback getActionCallback() {
        // Built on the first request and reused afterwards; the message callback below follows the
        // same pattern.
        if (mActionCommon == null) {
            mActionCommon = new ActionCommonCallback();
        }
        return mActionCommon;
    }

    public UnbindPhoneCallback getCentralMessageCallback() {
        if (mCentralMessageCallback == null) {
            mCentralMessageCallback = new UnbindPhoneCallback();
        }
        return mCentralMessageCallback;
    }

    /**
     * 获取服务端访问域名
     *
     * @return Optional<String> url
     */
    public Optional<String> getServerBaseUrl() {
        return UrlUtil.getServerBaseUrl();
    }

    /**
     * init adaptor
     */
    public void init() {
        LogX.d(TAG, "sContext:" + sContext);
        DispatcherFactory.init(sContext);
        ActionAdapterUtil.init(sContext);
    }

    /**
     * Class for ActionCommon implementations.
     */
    public static class ActionCommonCallback implements IActionCommon {
        @Override
        public IConfigurationCommon getIConfigurationCommon() {
            // Returns null until getInstance has stored a Context, because ConfigurationManager
            // needs one.
            if (sContext == null) {
                return null;
            }
            return ConfigurationManager.getInstance(sContext);
        }

        @Override
        public IMessagePipeCommon getIMessagePipeCommon() {
            return MessagePipeBridge.getInstance();
        }
    }
}
