/*
 * Exposes a single shared scheduler, which the JVM creates lazily when getInstance first touches
 * the holder class, so no explicit locking is needed.
 */
package com.huawei.hiaction.central.action;

public class ActionScheduler {
    private ActionScheduler() {}

    public static final ActionScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void flush() {
        // not impl
    }

    private static class SingletonHolder {
        private static final ActionScheduler INSTANCE = new ActionScheduler();
    }
}
