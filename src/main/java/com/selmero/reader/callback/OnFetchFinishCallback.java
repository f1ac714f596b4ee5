package com.selmero.reader.callback;

/**
 * 请求结果回调
 */
public interface OnFetchFinishCallback<T> {
    void onFetchFail(int code, String msg);

    /**
     * fromCache 为 true 时数据来自缓存
     */
    void onFetchSuccess(T data, boolean fromCache);
}
