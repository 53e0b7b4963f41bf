/*
 * Forwards callback registration and removal from the IMessagePipeCommon interface to the
 * MessagePipe singleton, so callers subscribe to pipe messages without holding MessagePipe itself.
 */
package com.huawei.hiaction.central.message;

import com.huawei.hiaction.common.api.IMessagePipeCallback;
import com.huawei.hiaction.common.api.IMessagePipeCommon;

/**
 * Exposes callback registration of the message pipe through IMessagePipeCommon.
 */
public final class MessagePipeBridge implements IMessagePipeCommon {
    private static MessagePipeBridge INSTANCE = new MessagePipeBridge();

    /**
     * Get instance.
     *
     * @return the message pipe bridge instance
     */
    public static MessagePipeBridge getInstance() {
        return INSTANCE;
    }

    private MessagePipeBridge() {

    }

    @Override
    public void registerMessagePipeCallback(String identity, IMessagePipeCallback callback) {
        // Null callbacks are logged and ignored by MessagePipe, and a callback already registered
        // for an identity is stored once.
        MessagePipe.getInstance().registerCallback(identity, callback);
    }

    @Override
    public void unregisterMessagePipeCallback(String identity, IMessagePipeCallback callback) {
        MessagePipe.getInstance().unregisterCallback(identity, callback);
    }
}
