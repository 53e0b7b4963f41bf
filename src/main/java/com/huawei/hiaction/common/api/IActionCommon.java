package com.huawei.hiaction.common.api;

/**
 * Common interfaces for adapter process.
 */
public interface IActionCommon {
    /**
     * Registered app, obtains IConfigurationCommon.
     *
     * @return IConfigurationCommon
     */
    IConfigurationCommon getIConfigurationCommon();

    /**
     * Registered app, obtains IMessagePipeCommon.
     *
     * @return IMessagePipeCommon
     */
    IMessagePipeCommon getIMessagePipeCommon();
}
