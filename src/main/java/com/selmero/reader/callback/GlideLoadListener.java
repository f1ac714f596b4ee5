/*
 * Callback for one image load: onResponse delivers the resource for its url, onError delivers the
 * failure, and thread picks the callback thread.
 */
package com.selmero.reader.callback;

/**
 * 图片加载结果回调
 */
public interface GlideLoadListener<T> {
    void onResponse(T resource, String url, boolean isFirstResource);

    /**
     * true: 在加载线程回调，false: 切回主线程回调
     */
    boolean thread();

    void onError(Exception e, String url);
}
