/*
 * Frees the in-memory image caches of Glide and BitmapCache, re-posting itself to the main thread
 * when called elsewhere because Glide's clearMemory must run on the main thread.
 */
package com.selmero.reader.util;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.selmero.reader.app.APP;

import cache.BitmapCache;

/**
 * 打开阅读器前释放图片内存缓存
 */
public class CacheUtil {

    public static void clearCache() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            APP.getMainHandler().post(CacheUtil::clearCache);
            return;
        }
        try {
            Glide.get(APP.getContext()).clearMemory();
        } catch (Throwable e) {
            Logger.e(e);
        }
        BitmapCache.getInstance().clear();
    }
}
