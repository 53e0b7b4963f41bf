package com.huawei.hiaction.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ThreadPoolUtils
 */
public class ThreadPoolUtils {
    private static final int POOL_WORK_QUEUE_DEFAULT_SIZE = 128;

    private static final int SINGLE_MAX_POOL_SIZE = 1;

    private static final int SINGLE_CORE_POOL_SIZE = 1;

    private static final long KEEP_ALIVE_TIME_CACHED = 60L;

    private static final int MAXIMUM_POOL_SIZE = 128;

    private static final long KEEP_ALIVE_TIME = 0L;

    private ThreadPoolUtils() {
    }

    /**
     * Create a new cached thread pool
     *
     * This method return a new thread pool instance
     *
     * @return ExecutorService instance
     */
    public static ExecutorService newCachedThreadPool() {
        // With no core threads and a SynchronousQueue, each task needs an idle or new thread, up
        // to 128. Beyond that, DiscardPolicy drops tasks without any exception. Idle threads end
        // after 60 seconds.
        return new ThreadPoolExecutor(
                0,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME_CACHED,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Create a fixed thread pool
     *
     * @param numOfThreads The maximum thread number
     * @return ExecutorService instance
     */
    public static ExecutorService newFixedThreadPool(final int numOfThreads) {
        // numOfThreads must be at least 1, or the constructor throws IllegalArgumentException. Up
        // to 128 tasks can wait; further submissions are dropped silently.
        return new ThreadPoolExecutor(
                numOfThreads,
                numOfThreads,
                KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(POOL_WORK_QUEUE_DEFAULT_SIZE),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Create a single thread pool
     *
     * @return ExecutorService instance
     */
    public static ExecutorService newSingleThreadPool() {
        // One worker plus up to 128 queued tasks. The next submission while all of these are
        // pending is dropped silently.
        return new ThreadPoolExecutor(
                SINGLE_CORE_POOL_SIZE,
                SINGLE_MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(POOL_WORK_QUEUE_DEFAULT_SIZE),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Create a single thread pool for Schedule
     *
     * @return ScheduledExecutorService instance
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor() {
        // Unlike the pools above, the queue here is unbounded and there is no DiscardPolicy.
        // Rejection only happens after shutdown, as RejectedExecutionException.
        return Executors.newScheduledThreadPool(1);
    }
}
