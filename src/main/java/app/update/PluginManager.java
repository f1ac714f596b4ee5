/*
 * Caches one Plugin per name. An instance is created only when the name is registered or its apk
 * exists on disk; otherwise null is returned and nothing is cached.
 */
package app.update;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件包的查找：登记过或已下载的插件才有
 */
public class PluginManager {
    private static final ConcurrentHashMap<String, Plugin> plugins = new ConcurrentHashMap<>();

    public static Plugin getPlugin(String name) {
        if (name == null) {
            return null;
        }
        Plugin plugin = plugins.get(name);
        if (plugin == null && (PluginRegistry.isInstalled(name) || new File(PluginPaths.getDownloadPath(name)).isFile())) {
            // computeIfAbsent keeps a single instance when two threads both miss the get above.
            plugin = plugins.computeIfAbsent(name, Plugin::new);
        }
        return plugin;
    }
}
