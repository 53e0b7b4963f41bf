/*
 * Provides one shared event manager; the nested holder class defers construction until the first
 * getInstance call, and class initialisation makes that creation thread-safe.
 */
package com.huawei.hiaction.central.action;

import android.content.Context;
import android.os.Bundle;

public class EventManager {
    private EventManager() {}

    public static final EventManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void dispatchEvent(Context context, int eventId, Bundle data) {
        // not impl
    }

    private static class SingletonHolder {
        private static final EventManager INSTANCE = new EventManager();
    }
}
