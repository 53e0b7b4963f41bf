/*
 * Process-wide holder of integer feature switches, created lazily as one shared instance and read
 * or written through plain getters and setters. Every switch is 0 until its setter runs. Only the
 * rule-manager setter consults a system property before storing. Nothing here persists the values,
 * so they last only as long as the process.
 */
package com.huawei.hiaction.common.data;

import com.huawei.hiaction.common.util.LogX;
import com.huawei.hiaction.common.util.SystemPropertiesUtil;

public class FeatureSwitch {
    private static final String TAG = "FeatureSwitch";
    private static final int SWITCH_CLOSE = 0;

    private int mBindDecisionSwitch;

    private int mBindAwarenessSwitch;

    private int mBindZalraTraSwitch;

    private int mRuleManagerSwitch;
    private int mPushSwitch;

    private int mIntelligentTipsSwitch;

    private int mHomoSwitch;

    private FeatureSwitch() {
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE on the first getInstance call, and class
     * initialization guarantees it is created only once.
     */
    private static class FeatureSwitchHolder {
        private static final FeatureSwitch INSTANCE = new FeatureSwitch();
    }

    public static FeatureSwitch getInstance() {
        return FeatureSwitch.FeatureSwitchHolder.INSTANCE;
    }

    public int getBindDecisionSwitch() {
        return mBindDecisionSwitch;
    }

    public void setBindDecisionSwitch(int bindDecisionSwitch) {
        this.mBindDecisionSwitch = bindDecisionSwitch;
    }

    public int getBindAwarenessSwitch() {
        return mBindAwarenessSwitch;
    }

    public void setBindAwarenessSwitch(int bindAwarenessSwitch) {
        this.mBindAwarenessSwitch = bindAwarenessSwitch;
    }

    public int getBindZalraTraSwitch() {
        return mBindZalraTraSwitch;
    }

    public void setBindZalraTraSwitch(int bindZalraTraSwitch) {
        this.mBindZalraTraSwitch = bindZalraTraSwitch;
    }

    public int getRuleManagerSwitch() {
        return mRuleManagerSwitch;
    }

    /**
     * When the system property is true, the switch is forced to SWITCH_CLOSE (0) whatever the
     * argument. The property is reread on every call, so a later call stores the passed value once
     * the property is false.
     */
    public void setRuleManagerSwitch(int ruleManagerSwitch) {
        boolean isNetworkIsolation = SystemPropertiesUtil
                .getBooleanProp("hw_mc.hiaibase.disable_network_funcation", false);
        LogX.i(TAG, "isNetworkIsolation = " + isNetworkIsolation);
        mRuleManagerSwitch = isNetworkIsolation ? SWITCH_CLOSE : ruleManagerSwitch;
    }

    public int getIntelligentTipsSwitch() {
        return mIntelligentTipsSwitch;
    }

    public void setIntelligentTipsSwitch(int switchValue) {
        mIntelligentTipsSwitch = switchValue;
    }

    public int getHomoSwitch() {
        return mHomoSwitch;
    }

    public void setHomoSwitch(int switchValue) {
        mHomoSwitch = switchValue;
    }
}
