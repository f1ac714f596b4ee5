/*
 * A no-argument callback invoked when a request succeeds.
 */
package com.selmero.reader.interfaces;

/**
 * 请求成功回调
 */
public interface IRequestListener {
    void success();
}
