package com.selmero.reader.mvp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of classes loaded by name, so each reflective load runs once.
 */
public class FragmentWrapper {

    private static final ConcurrentHashMap<String, Class<?>> sClassCache = new ConcurrentHashMap<>();

    public static Class<?> getCacheClass(String name) {
        if (name == null)
            return null;
        return sClassCache.get(name);
    }

    public static void putCacheClass(String name, Class<?> cls) {
        if (name == null || cls == null)
            return;
        sClassCache.put(name, cls);
    }
}
