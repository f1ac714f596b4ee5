/*
 * Static helpers for the plugin loader. Field writing is delegated to Util, and both directories
 * are built from the application's private storage with a trailing slash, so callers can append
 * file names directly.
 */
package plugin;

import android.content.Context;

import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.util.Util;

/**
 * 反射写字段，以及插件用到的目录
 */
public class ReflectUtil {
    /**
     * 沿父类查找字段并写入（即 Util.setField）
     */
    public static void setField(Object target, String name, Object value) {
        Util.setField(target, name, value);
    }

    // 插件 dex 优化后的缓存目录
    public static String getDexCacheDir() {
        return MetaApplication.getInstance().getDir("dex_cache", Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }

    // 随应用带的插件安装目录
    public static String getInsidePluginDir() {
        return MetaApplication.getInstance().getFilesDir().getAbsolutePath() + "/plugins/";
    }
}
