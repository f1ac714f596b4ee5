/*
 * A lazily created singleton that forwards night-mode changes to all Watcher observers as type 3,
 * always dispatching them on the main thread.
 */
package com.selmero.reader.global.observer;

import android.os.Looper;

import com.selmero.reader.app.APP;

/**
 * 夜间模式变化通过 Watcher 通知（type 3，data 为是否夜间），在主线程分发
 */
public class GlobalObserver {

    public static final int TYPE_NIGHT_CHANGE = 3;

    private static volatile GlobalObserver instance;

    private GlobalObserver() {
    }

    public static GlobalObserver getInstance() {
        if (instance == null) {
            synchronized (GlobalObserver.class) {
                if (instance == null) {
                    instance = new GlobalObserver();
                }
            }
        }
        return instance;
    }

    /**
     * A call on the main thread notifies observers before returning. A call from any other thread
     * posts to the main handler, so delivery happens later, in posting order.
     */
    public void notifyNightChange(boolean isNight) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Watcher.getInstance().notifyWatcher(TYPE_NIGHT_CHANGE, isNight);
        } else {
            APP.getMainHandler().post(() -> Watcher.getInstance().notifyWatcher(TYPE_NIGHT_CHANGE, isNight));
        }
    }
}
