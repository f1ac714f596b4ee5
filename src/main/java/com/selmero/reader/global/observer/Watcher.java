/*
 * Keeps a process-wide list of observers and fans typed events out to them. The first getInstance
 * call builds the singleton, which also hooks the application's component callbacks so that
 * configuration changes become type 2 events. Registration, removal and dispatch share the
 * observer list under its own lock.
 */
package com.selmero.reader.global.observer;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.selmero.reader.app.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局观察者中心。type：2 配置变化（data 为 Configuration），1001 崩溃。
 * 在调用方线程里按注册顺序通知；配置变化由应用的 ComponentCallbacks 转发为 type 2。
 */
public class Watcher {

    private static volatile Watcher instance;
    private final List<IWatched> observers = new ArrayList<>();

    public static final int TYPE_CONFIGURATION_CHANGED = 2;

    /**
     * The hook is installed only if APP.application is already set when the singleton is first
     * built. The constructor runs once, so a Watcher created earlier never forwards configuration
     * changes.
     */
    private Watcher() {
        if (APP.application != null) {
            APP.application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    notifyWatcher(TYPE_CONFIGURATION_CHANGED, newConfig);
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
    }

    public static Watcher getInstance() {
        if (instance == null) {
            synchronized (Watcher.class) {
                if (instance == null) {
                    instance = new Watcher();
                }
            }
        }
        return instance;
    }

    public void registerDataSetObserver(IWatched observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            // Duplicates are ignored, so each observer gets one call per event.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregisterObserver(IWatched observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Dispatch iterates a snapshot taken under the lock. Observers can therefore register or
     * unregister inside a callback without a ConcurrentModificationException, and such a change
     * takes effect from the next event.
     */
    public void notifyWatcher(int what, Object data) {
        List<IWatched> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (IWatched observer : copy) {
            observer.notifyWatcher(what, data);
        }
    }
}
