/*
 * Reports a view's new width and height together with the previous ones.
 */
package com.selmero.reader.callback;

/**
 * 尺寸变化回调
 */
public interface OnSizeChangedListener {
    void onSizeChanged(int w, int h, int oldW, int oldH);
}
