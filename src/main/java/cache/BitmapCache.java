/*
 * Holds decoded bitmaps in an LruCache sized to one eighth of the heap limit and measured in
 * allocated bytes. Bitmaps that leave the cache go into a soft-referenced pool for reuse. Only
 * mutable, unrecycled bitmaps that were evicted or replaced by a different bitmap enter the pool.
 * getReusable removes the bitmap it returns from the pool, so each pooled bitmap is handed out at
 * most once.
 */
package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 位图内存缓存（最多占用进程内存的 1/8）。被挤出的可变位图进入复用池，
 * 供 BitmapFactory.Options.inBitmap 解码复用
 */
public class BitmapCache {

    private static volatile BitmapCache instance;

    private final LruCache<String, Bitmap> cache;
    private final LinkedList<SoftReference<Bitmap>> reusable = new LinkedList<>();

    private BitmapCache() {
        // maxMemory is in bytes, matching sizeOf; a 256 MiB heap limit gives a 32 MiB cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts the full allocation, which can exceed width x height x 4 for a bitmap
                // decoded into a larger reused buffer.
                return value.getAllocationByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // A bitmap put again under the same key is skipped, so one still in the cache is
                // not also offered for reuse.
                if (oldValue != null && oldValue.isMutable() && !oldValue.isRecycled() && oldValue != newValue) {
                    synchronized (reusable) {
                        // Soft references let the runtime reclaim pooled bitmaps under memory
                        // pressure; cleared ones are pruned in getReusable.
                        reusable.add(new SoftReference<>(oldValue));
                    }
                }
            }
        };
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    /**
     * 取出一个内存足够放下 width x height（ARGB_8888）的可复用位图，没有时返回 null
     */
    public Bitmap getReusable(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Four bytes per pixel for ARGB_8888, computed in long: 1080 x 1920 needs 8,294,400 bytes.
        long needed = (long) width * height * 4;
        synchronized (reusable) {
            Iterator<SoftReference<Bitmap>> iterator = reusable.iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next().get();
                if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
                    iterator.remove();
                    continue;
                }
                // First fit in pool order, not best fit, so a much larger bitmap may be returned.
                if (bitmap.getAllocationByteCount() >= needed) {
                    iterator.remove();
                    return bitmap;
                }
            }
        }
        return null;
    }

    // 清空缓存与复用池
    public void clear() {
        // evictAll passes the cached bitmaps to the pool through entryRemoved, and the clear below
        // then drops them too.
        cache.evictAll();
        synchronized (reusable) {
            reusable.clear();
        }
    }
}
