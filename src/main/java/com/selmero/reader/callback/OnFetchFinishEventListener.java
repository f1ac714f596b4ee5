/*
 * Events a list request reports to its screen: data with a refresh flag, an empty result, an error
 * with code and message, or a failed next page.
 */
package com.selmero.reader.callback;

/**
 * 列表页面的请求结果事件
 */
public interface OnFetchFinishEventListener<T> {
    void showError(int code, String msg);

    //加载更多失败
    void showLoadMoreError();

    //无数据
    void showNone();

    void showViews(T data, boolean isRefresh);
}
