/*
 * Supplies the request address on demand, at the moment the request is made.
 */
package com.selmero.reader.callback;

/**
 * 请求时再取得地址
 */
public interface OnUrlGetCallback {
    String getUrl();
}
