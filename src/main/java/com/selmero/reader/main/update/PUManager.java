/*
 * Routes refresh requests to the main screen's pages: each page registers a listener under its tab
 * tag, and update() maps integer codes to those tags and posts each listener's update to the
 * global handler. The listener map is the shared state; add, remove and update lock on it, while
 * updateMainToast reads it unlocked and calls its listener at once on the caller's thread.
 */
package com.selmero.reader.main.update;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.titlebar.StatusBar;
import com.selmero.reader.util.Logger;

import java.util.HashMap;

/**
 * description:主要控制页面刷新唯一实现
 */

public final class PUManager {
    public static PUManager instance;
    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static PUManager getInstance(){
        if (instance == null){
            instance = new PUManager();
        }
        return instance;
    }

    private PUManager() {
    }

    /**
     * 页面馆的integer类型标识
     */
    private static final int M_BOOKSHELF = 1;
    private static final int M_BOOKSTORE = 2;
    private static final int M_CLASSIFY = 3;
    private static final int M_GROUP = 4;
    private static final int M_MINE = 5;
    private static final int M_MEDIA = 6;
    private static final int M_FAST = 7;

    public final HashMap<String,PUListener> listeners = new HashMap<>();
    /**
     * A null listener is ignored, and a later listener with a tag already in use is dropped, so
     * the first one keeps the slot until it is removed.
     */
    public final void addMainPager(PUListener listener){
        synchronized (listeners){
            if (listener != null){
                if (!listeners.containsKey(listener.getMainTabTag())){
                    listeners.put(listener.getMainTabTag(),listener);
                }
            }
        }
    }
    public final void removeMainPager(PUListener listener){
        synchronized (listeners){
            if (listener != null){
                if (listeners.containsValue(listener)){
                    listeners.remove(listener.getMainTabTag());
                }
            }
        }
    }
    /**
     * Codes are handled in order and codes outside 0 to 7 are ignored. Code 0 refreshes "main_tab"
     * and the status bar, so update(d, 1, 0) posts three tasks.
     */
    public void update(final Object data,final int... tag){
        synchronized (listeners){
            for (int tg : tag){
                switch (tg){
                    case M_BOOKSHELF:updatePager(data,"meta_bookshelf");break;
                    case M_BOOKSTORE:Logger.I("测试一体机刷新","刷新书城");updatePager(data,"meta_bookstore");break;
                    case M_CLASSIFY:updatePager(data,"meta_classify");break;
                    case M_GROUP:updatePager(data,"meta_group");break;
                    case M_MINE:updatePager(data,"meta_mine");break;
                    case M_MEDIA:updatePager(data,"meta_media");break;
                    case M_FAST:updatePager(data,"meta_fastSee");break;
                    case 0:updatePager(data,"main_tab");updateStatusBar();break;
                }
        }
        }
    }
    public void updateMainToast(){
        PUListener listener = listeners.get("main_tab");
        if (listener != null){
            listener.update("toast");
        }
    }
    /** 页面刷新投递到全局Handler中执行
     */
    private void updatePager(final Object data, final String mainTab){
        // The listener is fetched before posting, so a page removed in the meantime still gets
        // this update. An unregistered tag is skipped silently.
        final PUListener listener = listeners.get(mainTab);
        if (listener == null){
            return;
        }
        PluginRely.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.update(data);
            }
        });

    }
    private void updateStatusBar() {
        PluginRely.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                StatusBar.StatusUtil.update();
            }
        });
    }
}
