/*
 * Routes local broadcasts with the message pipe action to callbacks registered under an identity,
 * running them on a dedicated background looper thread. A single instance is created and started
 * when the class loads, and initial stores the application context, registers a MessageReceiver
 * with LocalBroadcastManager and builds the DispatchHandler. MessageReceiver posts each matching
 * intent as a message with what 1000. DispatchHandler reads the intent's destaction extra and
 * invokes every callback registered under that value. Messages handled while no context is set are
 * dropped, so initial must run first.
 */
package com.huawei.hiaction.central.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hiaction.common.api.IMessagePipeCallback;
import com.huawei.hiaction.common.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * Manipulator of message pipe.
 */
public final class MessagePipe extends HandlerThread {
    /**
     * Guards the callbacks map and every list inside it; readers copy a list under this lock so
     * dispatch iterates a snapshot.
     */
    private static final Object callbackLock = new Object();
    private static final Object initLock = new Object();

    /**
     * A map for all callbacks.
     * key: identity of callbacks, string.
     * value: callback list.
     */
    private static ArrayMap<String, List<IMessagePipeCallback>> callbacks = new ArrayMap<>();

    /**
     * Created eagerly so getInstance never returns null; the static block below starts its thread.
     */
    private static MessagePipe instance = new MessagePipe("MessagePipe");

    /**
     * Volatile because the dispatch thread reads it without taking initLock; null means not yet
     * initialised or already finalised.
     */
    private volatile Context context = null;

    private DispatchHandler handler = null;

    private MessageReceiver messageReceiver;

    private LocalBroadcastManager localBroadcast;

    static {
        // Starting the thread here means getLooper, which waits until the looper is prepared,
        // gives any handler built later a running looper.
        instance.start();
    }

    private MessagePipe(String name) {
        super(name);
    }

    /**
     * Dispatch message to listeners related with destAction.
     *
     * @param pipeContext context handed to the callbacks.
     * @param destAction  corresponding callback identity.
     * @param intent      original intent.
     */
    private void dispatchMessage(Context pipeContext, String destAction, Intent intent) {
        // Callbacks run one after another on the pipe thread, so a slow onPush delays every later
        // message.
        for (final IMessagePipeCallback callback : getCallbacks(destAction)) {
            callback.onPush(pipeContext, intent);
        }
    }

    /**
     * Get callbacks correspond by identity.
     *
     * @param identity identity.
     * @return callback list.
     */
    private List<IMessagePipeCallback> getCallbacks(String identity) {
        List<IMessagePipeCallback> arrayList = new ArrayList<>();
        // Copying into a fresh list lets a callback register or unregister during onPush without
        // altering the list being iterated, and keeps callback code outside the lock; an unknown
        // identity yields an empty list.
        synchronized (callbackLock) {
            List<IMessagePipeCallback> list = callbacks.get(identity);
            if (list != null) {
                for (final IMessagePipeCallback callback : list) {
                    arrayList.add(callback);
                }
            } else {
                LogX.w("MessagePipe", "callbacks is null!");
            }
        }
        return arrayList;
    }

    /**
     * Get instance.
     *
     * @return instance
     */
    public static MessagePipe getInstance() {
        return instance;
    }

    /**
     * Unregisters the message receiver and releases the context.
     */
    public void doFinalize() {
        LogX.i("MessagePipe", "MessagePipe is finalizing now.");
        // Clearing context makes the handler drop queued and future messages; because context is
        // null again, a later initial sets everything up anew.
        synchronized (initLock) {
            if (localBroadcast != null) {
                localBroadcast.unregisterReceiver(messageReceiver);
            }
            this.context = null;
        }
    }

    DispatchHandler getHandler() {
        // Creates the handler on the pipe's looper if a message arrives before initial has built
        // one.
        if (this.handler == null) {
            this.handler = new DispatchHandler(getLooper());
        }
        return this.handler;
    }

    /**
     * Register callback for one identity.
     *
     * @param identity specific identity.
     * @param callback callback, a class implements IMessagePipeCallback
     */
    public void registerCallback(String identity, IMessagePipeCallback callback) {
        if (callback == null) {
            LogX.i("MessagePipe", "callback is null, registerIdentity ignore"
                    + " it.");
            return;
        }
        LogX.i("MessagePipe", "registerIdentity identity : " + identity + ";");
        synchronized (callbackLock) {
            // A list is created on first registration and stays in the map even once empty;
            // contains uses equals, so registering the same callback twice keeps one entry.
            List<IMessagePipeCallback> list = callbacks.get(identity);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(identity, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    /**
     * Remove a callback. If this callback is not in the list, call is still safe.
     *
     * @param identity identity.
     * @param callback callback.
     */
    public void unregisterCallback(String identity, IMessagePipeCallback callback) {
        if (callback == null) {
            LogX.i("MessagePipe", "callback is null, unregisterIdentity ignore"
                    + " it.");
            return;
        }
        LogX.i("MessagePipe", "unregisterIdentity identity : " + identity + ";");
        synchronized (callbackLock) {
            List<IMessagePipeCallback> list = callbacks.get(identity);
            if (list != null) {
                list.remove(callback);
            }
        }
    }

    /**
     * Init.
     * @param context context.
     */
    public void initial(Context context) {
        synchronized (initLock) {
            if (context == null) {
                return;
            }

            // Setup happens only on the first non-null call after construction or doFinalize;
            // repeated calls change nothing.
            if (this.context == null) {
                LogX.i("MessagePipe", "MessagePipe is initializing now.");
                this.context = context.getApplicationContext();

                localBroadcast = LocalBroadcastManager.getInstance(context);
                messageReceiver = new MessageReceiver();
                IntentFilter messageFilter = new IntentFilter();
                messageFilter.addAction("com.huawei.hiaction.MESSAGE_PIPE");
                localBroadcast.registerReceiver(messageReceiver, messageFilter);
                // Replaces any handler getHandler made earlier; both share the same looper, so
                // messages already queued still run.
                this.handler = new DispatchHandler(instance.getLooper());
            }
        }
    }

    final class DispatchHandler extends Handler {
        DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive before initial or after doFinalize are discarded, not queued. The
            // context is read once, so the callbacks get the one that was checked.
            Context pipeContext = context;
            if (pipeContext == null) {
                LogX.e("MessagePipe", "mContext is NULL!");
                return;
            }

            if (msg == null) {
                LogX.e("MessagePipe", "msg is NULL!");
                return;
            }

            int msgWhat = msg.what;
            Object msgObj = msg.obj;
            // Rejects a null obj as well, since instanceof is false for null.
            if (!(msgObj instanceof Intent)) {
                LogX.e("MessagePipe", "msg is not intent!");
                return;
            }

            Intent intent = (Intent) msgObj;
            if (intent == null) {
                LogX.e("MessagePipe", "Intent is NULL!");
                return;
            }

            // Only messages with what 1000, the value MessageReceiver uses, are dispatched; others
            // are ignored silently.
            if (msgWhat == 1000) {
                String destAction;
                try {
                    // A missing extra gives null, which looks up callbacks registered with a null
                    // identity because ArrayMap accepts null keys; an exception reading extras
                    // falls back to the empty string.
                    destAction = intent.getStringExtra("destaction");
                } catch (Exception e) {
                    LogX.e("MessagePipe", "intent getStringExtra exception");
                    destAction = "";
                }
                LogX.i("MessagePipe", "dispatch message, destAction:" + destAction);
                MessagePipe.this.dispatchMessage(pipeContext, destAction, intent);
            }
        }
    }
}
