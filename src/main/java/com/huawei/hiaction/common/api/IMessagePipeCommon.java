package com.huawei.hiaction.common.api;

/**
 * Common interface of pipe action.
 */
public interface IMessagePipeCommon {
    /**
     * Register the IMessagePipeCallback.
     *
     * @param his registered Action Identifier
     * @param imsPipeActionCallback  received data callback
     */
    void registerMessagePipeCallback(String his, IMessagePipeCallback imsPipeActionCallback);

    /**
     * Unregister the IMessagePipeCallback.
     *
     * @param his registered Action Identifier
     * @param imsPipeActionCallback  received data callback
     */
    void unregisterMessagePipeCallback(String his, IMessagePipeCallback imsPipeActionCallback);
}
