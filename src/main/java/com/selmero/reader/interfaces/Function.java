/*
 * A callback that applies custom settings to a given object of type T.
 */
package com.selmero.reader.interfaces;

/**
 * 对控件做自定义设置，如弹窗中的标题、按钮
 */
public interface Function<T> {
    void apply(T t);
}
