/*
 * Android service that returns one of two binders, chosen by the bind intent's action, and handles
 * one started-service action. onCreate builds the outer binder and a resource manager, then starts
 * the shared modules: the action adapter, message pipe, configuration thread, dispatcher callback
 * and, when enabled, the awareness binding. onDestroy finalizes the pipe and configuration thread,
 * unregisters dispatcher broadcasts and unbinds awareness. onStartCommand passes a press type and
 * an event type to HomoAiManager only when the action matches and both capability checks pass, and
 * always asks to be kept sticky.
 */
package com.huawei.hiaction.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.hiaction.awareness.AwarenessHelper;
import com.huawei.hiaction.central.ActionAdapter;
import com.huawei.hiaction.central.configuration.ConfigurationThread;
import com.huawei.hiaction.central.dispatcher.ActionCommonHolder;
import com.huawei.hiaction.central.dispatcher.DispatcherFactory;
import com.huawei.hiaction.central.homo.HomoAiManager;
import com.huawei.hiaction.central.message.MessagePipe;
import com.huawei.hiaction.common.constants.HiActionConstants;
import com.huawei.hiaction.common.util.CommonUtil;
import com.huawei.hiaction.common.util.LogX;

/**
 * HiAction service.
 */
public class HiActionService extends Service {
    private static final String TAG = "HiActionService";

    private static final String HIACTION_OUTER_ACTION = "com.huawei.hiaction.common";

    private static final String HIACTION_RESOURCE_ACTION = "com.huawei.hiaction.resourceManager";

    /**
     * Value passed on when the press_type or event_type extra is missing.
     */
    private static final int DEFAULT_TYPE = -1;
    private static final String HIACTION_HOME_AI_ACTION = "com.huawei.hiaction.HOMOAI";
    private static final String YANDEX_PAAKAGE = "com.yandex.huawei.alice";

    /**
     * Assigned only by getActionAdapter; initModule reads it right after calling that method.
     */
    private ActionAdapter mActionAdapter = null;

    private HiActionOuterBinder mOuterBinder = null;

    private Context mContext = null;

    /**
     * This instance is returned for resource binds. HiActionOuterBinder creates its own manager
     * separately, so the two paths hand out different objects.
     */
    private ResourceManagerImpl mResourceManager = null;

    private void finalizeModule() {
        LogX.d(TAG, "oversea HiActionService finalizeModule");
        MessagePipe.getInstance().doFinalize();
        ConfigurationThread.getInstance().doFinalize();
        DispatcherFactory.unregisterBroadcast(mContext);
        AwarenessHelper.getInstance().unbind(this);
    }

    private ActionAdapter getActionAdapter() {
        // Re-fetches the singleton and refreshes the field on every call.
        mActionAdapter = ActionAdapter.getInstance(getApplicationContext());
        return mActionAdapter;
    }

    private void initModule() {
        LogX.d(TAG, "oversea HiActionService initModule");
        // Must run before the mActionAdapter reads below, since this call is what assigns the
        // field.
        getActionAdapter().init();
        MessagePipe.getInstance().initial(getApplicationContext());
        MessagePipe.getInstance().registerCallback(HiActionConstants.PUSH_UNBIND_PHONE_ACTION,
                mActionAdapter.getCentralMessageCallback());
        ConfigurationThread.getInstance().initial(getApplicationContext());
        ActionCommonHolder.setActionCommon(mActionAdapter.getActionCallback());
        // Awareness is bound only when this flag is on.
        if (CommonUtil.isEnableBindAwareness()) {
            LogX.i(TAG, "oversea enable bindAwareness, bindAwService");
            AwarenessHelper.getInstance().init(this);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogX.d(TAG, "onBind");
        // A null intent gets no binder.
        if (intent == null) {
            return null;
        }
        // Resource action returns the resource manager, outer action returns the outer binder, and
        // any other action gets null. Both fields are set in onCreate, which runs before any bind.
        if (TextUtils.equals(HIACTION_RESOURCE_ACTION, intent.getAction())) {
            LogX.d(TAG, "HiActionService onBind resource binder");
            return mResourceManager;
        }
        if (TextUtils.equals(HIACTION_OUTER_ACTION, intent.getAction())) {
            LogX.d(TAG, "HiActionService onBind outer binder");
            return mOuterBinder;
        }
        LogX.w(TAG, "unknow action");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogX.w(TAG, "oversea HiActionService start");
        mContext = getApplicationContext();
        // Both binders share the application context, not the service instance.
        mOuterBinder = new HiActionOuterBinder(mContext);
        mResourceManager = new ResourceManagerImpl(mContext);
        // Modules start after both binders exist, so a bind arriving once creation finishes gets
        // non-null objects.
        initModule();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogX.d(TAG, "oversea HiActionService onDestroy");
        finalizeModule();
    }

    @Override
    public void onRebind(Intent intent) {
        LogX.d(TAG, "oversea HiActionService onRebind intent: " + ((intent == null) ? "null" : intent.toUri(0)));
        // A null intent skips the superclass call.
        if (intent != null) {
            super.onRebind(intent);
        }
    }

    /**
     * onStartCommand. for homo ai action
     *
     * @param intent The Intent supplied to startService, as given. This may be null
     *                     if the service is being restarted after its process has gone away.
     * @param flags   Additional data about this start request.
     * @param startId A unique integer representing this specific request to start.
     * @return integer
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogX.d(TAG, "oversea HiActionService onStartCommand flag: " + flags + " startId: " + startId + " intent: "
            + ((intent == null) ? "" : intent.toUri(0)));
        if (intent != null) {
            String action = intent.getAction();
            // Assist counts as supported if either the phone model supports it or the named
            // package passes the support check.
            boolean isSupportAssist = CommonUtil.PhoneModel.isSupportAssist()
                    || CommonUtil.isYandexSupported(mContext, YANDEX_PAAKAGE);
            boolean isHitouchOpened = CommonUtil.isPowerOpened(mContext);
            LogX.i(TAG, "on start command action is: " + action + ", isSupportAssist: "
                    + isSupportAssist + ", isPowerOpened: " + isHitouchOpened);
            // All three conditions must hold; otherwise the start request is only logged.
            if (HIACTION_HOME_AI_ACTION.equals(action) && isSupportAssist && isHitouchOpened) {
                int pressType = intent.getIntExtra("press_type", DEFAULT_TYPE);
                int eventType = intent.getIntExtra("event_type", DEFAULT_TYPE);
                HomoAiManager.getInstance().handleHomoAiEvent(this, pressType, eventType);
            }
        }
        // START_STICKY lets the system recreate the service after its process dies, possibly with
        // a null intent, which the check above tolerates.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogX.d(TAG, "oversea HiActionService onUnbind intent: " + ((intent == null) ? "null" : intent.toUri(0)));
        // A null intent returns false, so onRebind is not requested for it.
        return (intent == null) ? false : super.onUnbind(intent);
    }
}
