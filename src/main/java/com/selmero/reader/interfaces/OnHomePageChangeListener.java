package com.selmero.reader.interfaces;

/**
 * 首页 Tab 页面变化
 */
public interface OnHomePageChangeListener {
    //首页是否可见
    void show(boolean visible);

    //切换到第 index 个 Tab，router 为其路由
    void page(int index, String router);
}
