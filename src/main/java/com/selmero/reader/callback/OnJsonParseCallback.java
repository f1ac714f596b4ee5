/*
 * Turns a raw JSON reply string into the typed result the request returns.
 */
package com.selmero.reader.callback;

/**
 * json 解析为实体
 */
public interface OnJsonParseCallback<T> {
    T jsonParse(String json);
}
