/*
 * Gives each named plugin one class loader, chosen by load. When the plugin's apk exists, this is
 * a DexClassLoader over it with the application loader as parent; otherwise, or when creating that
 * loader throws, it is the application loader itself. load first re-reads the downloaded
 * descriptor and registers it, so PluginRegistry holds that description before any class is
 * loaded. loadClass calls load on first use.
 */
package app.update;

import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.util.Logger;

import java.io.File;

import dalvik.system.DexClassLoader;
import plugin.ReflectUtil;

/**
 * 一个插件包：下载目录里有插件 apk 时用它的类加载器，否则插件类由应用自己的类加载器提供
 */
public class Plugin {
    private static final String TAG = "Plugin";

    public final String name;
    /**
     * Assigned before loaded in load; both are volatile, so a thread that sees loaded true also
     * sees this loader.
     */
    private volatile ClassLoader classLoader;
    private volatile boolean loaded = false;

    public Plugin(String name) {
        this.name = name;
    }

    public synchronized void load() {
        // 下载目录里的描述文件比内置的新
        PluginInfo info = PluginRegistry.readDescriptor(new File(PluginPaths.getDescriptorPath(name)));
        if (info != null) {
            PluginRegistry.register(info);
        }
        // Falls back to the loader of this class when the application instance is not available.
        ClassLoader host = MetaApplication.getInstance() != null
                ? MetaApplication.getInstance().getClassLoader() : Plugin.class.getClassLoader();
        ClassLoader loader = host;
        File apk = new File(PluginPaths.getDownloadPath(name));
        if (apk.isFile()) {
            try {
                File dexDir = new File(ReflectUtil.getDexCacheDir(), name);
                dexDir.mkdirs();
                // The host loader is the parent, so classes the apk does not contain resolve from
                // the application.
                loader = new DexClassLoader(apk.getAbsolutePath(), dexDir.getAbsolutePath(), null, host);
            } catch (Throwable e) {
                Logger.E(TAG, "插件加载失败:" + name + "," + e);
            }
        }
        classLoader = loader;
        // Set even when the apk could not be loaded, so loadClass then uses the host loader
        // without retrying.
        loaded = true;
        Logger.I(TAG, "插件已加载:" + name);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        if (!loaded) {
            load();
        }
        return classLoader.loadClass(className);
    }
}
