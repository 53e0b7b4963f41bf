package com.huawei.hiaction.common.util;

import java.util.concurrent.ExecutorService;

/**
 * ThreadPool
 *
 * this module define a shareable thread pool
 */
public class ThreadPool {
    private static ExecutorService sThreadPool;

    private static final Object LOCK = new Object();

    private ThreadPool() {
    }

    /**
     * get thread Pool
     *
     * @return ExecutorService
     */
    public static ExecutorService getThreadPool() {
        // Created lazily under LOCK, so concurrent first calls share one pool. Every later call
        // returns that same instance.
        synchronized (LOCK) {
            if (sThreadPool == null) {
                sThreadPool = ThreadPoolUtils.newCachedThreadPool();
            }
            return sThreadPool;
        }
    }
}
