/*
 * Base for listener registries that keep listeners in one list. add ignores null and listeners
 * already present by equals. remove deletes one matching entry. Both work under the list's own
 * lock.
 */
package com.selmero.reader.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听管理基类
 * 子类遍历 mListeners 分发时需持有 mListeners 锁
 */
public class BaseManager<L> {

    /**
     * Final, so the lock object that subclasses synchronize on never changes.
     */
    protected final List<L> mListeners = new ArrayList<>();

    public BaseManager() {
    }

    //注册监听，重复注册只保留一个
    public void addListener(L listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    //取消监听
    public void removeListener(L listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }
}
