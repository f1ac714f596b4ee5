/*
 * Callback contract for Watcher: every registered observer receives every event with its type and
 * data.
 */
package com.selmero.reader.global.observer;

/**
 * Watcher 的观察者
 */
public interface IWatched {
    void notifyWatcher(int type, Object data);
}
