package com.huawei.hiaction.util;

import com.huawei.hiaction.common.data.FeatureSwitch;

/**
 * Opens the sub-ability switches when the application starts.
 */
public class SubAbilityUtils {
    private static final int SWITCH_OPEN = 1;

    private SubAbilityUtils() {
    }

    /**
     * Opens every switch that FeatureSwitch has a setter for. The rule manager switch goes
     * through its setter, so network isolation still keeps it closed.
     */
    public static void initEnableSubAbility() {
        FeatureSwitch featureSwitch = FeatureSwitch.getInstance();
        featureSwitch.setBindDecisionSwitch(SWITCH_OPEN);
        featureSwitch.setBindAwarenessSwitch(SWITCH_OPEN);
        featureSwitch.setBindZalraTraSwitch(SWITCH_OPEN);
        featureSwitch.setRuleManagerSwitch(SWITCH_OPEN);
        featureSwitch.setIntelligentTipsSwitch(SWITCH_OPEN);
        featureSwitch.setHomoSwitch(SWITCH_OPEN);
    }
}
