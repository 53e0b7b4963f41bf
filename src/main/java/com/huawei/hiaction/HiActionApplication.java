/*
 * Runs once when the app process starts: it stores the app context, starts the service, probes the
 * recommendation service, enables sub abilities and sets up user handling. Daemon services start
 * only when the current user is supported.
 */
package com.huawei.hiaction;

import android.app.Application;
import android.content.Intent;

import com.huawei.hiaction.common.util.DaemonHelper;
import com.huawei.hiaction.common.util.EnvironmentUtil;
import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.UserHandler;
import com.huawei.hiaction.service.HiActionService;
import com.huawei.hiaction.util.SubAbilityUtils;

import recsys.RecSysLauncher;

public class HiActionApplication extends Application {
    private static final String TAG = "HiActionApplication";

    private void setupWizard() {
        LogX.d(TAG, "HiActionApplication setupWizard...");
        startService(new Intent(this, HiActionService.class));
        RecSysLauncher.probe(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogX.d(TAG, "HiActionApplication onCreate...");
        // The context is stored first, before setupWizard and the other setup calls below.
        EnvironmentUtil.setAppContext(this);
        setupWizard();
        SubAbilityUtils.initEnableSubAbility();
        UserHandler.init(this);
        if (UserHandler.isUserSupported()) {
            // The daemon meta config is parsed before the daemon services are started from it.
            DaemonHelper.getInstance().parseDaemonServiceMetaConfig();
            DaemonHelper.getInstance().startDaemonServices();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogX.d(TAG, "HiActionApplication onTerminate...");
    }
}
