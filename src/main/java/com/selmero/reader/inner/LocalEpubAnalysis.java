/*
 * Lazily creates one shared single-thread executor, with its thread named local_epub. Book
 * analysis tasks submitted to it run one at a time.
 */
package com.selmero.reader.inner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地书籍分析（导入、解析）用的单线程池，任务按提交顺序执行
 */
public class LocalEpubAnalysis {
    private static volatile ExecutorService startPool;

    /**
     * The volatile field and the second check inside the lock give concurrent first callers the
     * same pool.
     */
    public static ExecutorService getStartPool() {
        if (startPool == null) {
            synchronized (LocalEpubAnalysis.class) {
                if (startPool == null) {
                    startPool = Executors.newSingleThreadExecutor(r -> new Thread(r, "local_epub"));
                }
            }
        }
        return startPool;
    }
}
