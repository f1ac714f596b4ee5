/*
 * Receives whether a permission-controlled feature should be shown.
 */
package com.selmero.reader.callback;

/**
 * 权限功能是否可见的回调
 */
public interface OnVisibleListener {
    void visible(boolean flag);
}
