/*
 * Selects whether a string request uses the disk cache. HttpHandler compares its request type
 * against CACHE_THEN_NET's value 1.
 */
package com.selmero.reader.global.net.model;

/**
 * 请求的缓存策略
 */
public enum CacheMode {
    // 只请求网络,不读也不写缓存
    NET_ONLY(0),
    // 先读缓存并回调,再请求网络,网络结果写入缓存
    CACHE_THEN_NET(1);

    private final int requstType;

    CacheMode(int requstType) {
        this.requstType = requstType;
    }

    /**
     * HttpHandler.sendRequestForString 使用的请求类型
     */
    public int getRequstType() {
        return requstType;
    }
}
