/*
 * Lets a page hand over its root layout and say whether it needs top padding.
 */
package com.selmero.reader.callback;

import android.view.ViewGroup;

/**
 * 页面提供根布局
 */
public interface OnGetRootViewCallback {
    ViewGroup getRootView();

    //根布局是否需要顶部留白
    boolean isTopPadding();
}
