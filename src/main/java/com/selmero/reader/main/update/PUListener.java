/*
 * A page refreshable with data, keyed by its main tab tag.
 */
package com.selmero.reader.main.update;

/**
 * 可由 PUManager 刷新的首页页面，按主标签标记登记
 */
public interface PUListener {

    String getMainTabTag();

    void update(Object data);
}
