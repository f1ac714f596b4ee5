package plugin;

import android.content.Context;

import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.util.Logger;

import java.lang.reflect.Field;

/**
 * 反射写字段，以及插件用到的目录
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * 沿父类查找字段并写入，找不到或写入失败只记日志
     */
    public static void setField(Object target, String name, Object value) {
        if (target == null) {
            return;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // 继续找父类
            } catch (Throwable e) {
                Logger.E(TAG, "setField " + name + ":" + e);
                return;
            }
        }
        Logger.E(TAG, "setField 找不到字段:" + name);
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
