/*
 * Runs one-time startup work once per process. The first init call opens the database session on
 * the start thread pool, and later calls return at once. The flag is set before the task runs, so
 * a failed database open is only logged and not retried.
 */
package com.selmero.reader.app;

import android.app.Application;

import com.selmero.reader.dao.DaoManager;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.ThreadUtils;

/**
 * 内部模块初始化：在启动线程池里先打开数据库
 */
public class AppInitializer {
    private static volatile AppInitializer instance;
    /**
     * Read and written only inside the synchronized init.
     */
    private boolean inited = false;

    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Application application) {
        if (inited) {
            return;
        }
        inited = true;
        ThreadUtils.getStartThreadPool().execute(() -> {
            try {
                DaoManager.getInstance().getDaoSession();
            } catch (Throwable e) {
                Logger.E("AppInitializer", "数据库初始化失败:" + e);
            }
        });
    }
}
