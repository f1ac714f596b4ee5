/*
 * Passes events between pages within the process. Pages register an INotify, and call sends an
 * event code and message to each registered one on the caller's thread. Registration ignores null
 * and duplicates.
 */
package com.selmero.reader.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面间事件通知
 * eventCode: 0 微信授权成功(msg 为 code)，1 手机号绑定成功(msg 为手机号)
 */
public class PagerNotifyManager {

    private static volatile PagerNotifyManager instance;

    /**
     * Guarded by its own monitor in add, remove and the snapshot taken in call.
     */
    private final List<INotify> listeners = new ArrayList<>();

    private PagerNotifyManager() {
    }

    public static PagerNotifyManager getInstance() {
        if (instance == null) {
            synchronized (PagerNotifyManager.class) {
                if (instance == null) {
                    instance = new PagerNotifyManager();
                }
            }
        }
        return instance;
    }

    public void addListener(INotify listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(INotify listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知所有已注册的页面。先复制一份，监听者可在回调中取消注册
     */
    public void call(int eventCode, String msg) {
        List<INotify> copy;
        synchronized (listeners) {
            // Snapshot under the lock, delivery outside it, so a listener may register or
            // unregister from its callback without a ConcurrentModificationException.
            copy = new ArrayList<>(listeners);
        }
        // Every registered listener is called; isResume is not checked here.
        for (INotify listener : copy) {
            listener.call(eventCode, msg);
        }
    }

    public interface INotify {
        //页面是否处于前台
        boolean isResume();

        void call(int eventCode, String msg);
    }
}
