/*
 * Lazily builds one shared executor with double-checked locking on a volatile field, so concurrent
 * first callers get the same pool.
 */
package com.selmero.reader.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动阶段共用的线程池
 */
public class ThreadUtils {

    private static volatile ExecutorService startThreadPool;

    public static ExecutorService getStartThreadPool() {
        if (startThreadPool == null) {
            synchronized (ThreadUtils.class) {
                if (startThreadPool == null) {
                    final AtomicInteger count = new AtomicInteger();
                    ThreadFactory factory = r -> {
                        Thread thread = new Thread(r, "start-pool-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    };
                    // Processor count clamped to 2..4: 1 core gives 2 threads, 8 cores give 4.
                    int core = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
                    // The queue is unbounded, so tasks wait in it instead of being rejected, and
                    // the pool never grows past core.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(core, core, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(), factory);
                    // Idle threads, core ones included, end after 30 seconds; being daemon
                    // threads, they never keep the process alive.
                    executor.allowCoreThreadTimeOut(true);
                    startThreadPool = executor;
                }
            }
        }
        return startThreadPool;
    }
}
