/*
 * Holds event properties in insertion order and serializes them with fastjson for logging.
 */
package com.selmero.reader.data.action;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 埋点事件的属性表，put 可链式调用
 */
public class JsonObject {

    private final Map<String, Object> map = new LinkedHashMap<>();

    public JsonObject put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Object get(String key) {
        return map.get(key);
    }

    public Map<String, Object> toMap() {
        // Returns the live map rather than a copy, so the event body built from it shares the same
        // map.
        return map;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(map);
    }
}
