/*
 * Keeps the static map from plugin name to PluginInfo and connects it to routing and loading. init
 * stores the Application and copies bundled .json descriptors from assets into the inside plugin
 * directory. loadPlugins then registers those, then one plugin.json from each entry of the
 * download directory, and finally loads each registered plugin through PluginManager. Because
 * register uses put, a downloaded descriptor replaces a bundled one with the same name. register
 * also raises the version to a newer saved one and registers the plugin's main pages with Router.
 */
package app.update;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import plugin.ReflectUtil;

/**
 * 插件登记表（插件名 → 描述）。随应用带的插件描述在 assets/plugins，启动时装到内置插件目录；
 * 升级下载的插件在 PluginPaths 的目录里，各带一个 plugin.json。
 */
public class PluginRegistry {
    private static final String TAG = "PluginRegistry";
    private static final String ASSET_DIR = "plugins";

    private static final ConcurrentHashMap<String, PluginInfo> plugins = new ConcurrentHashMap<>();
    /**
     * Used only for asset access while copying the bundled descriptors.
     */
    private static Application application;

    public static void init(Application app) {
        application = app;
        installInsidePlugins();
    }

    // 把 assets/plugins 下的描述文件复制到内置插件目录
    private static void installInsidePlugins() {
        File dir = new File(ReflectUtil.getInsidePluginDir());
        dir.mkdirs();
        try {
            // Lists the direct entries of assets/plugins; names not ending in .json are skipped
            // below.
            String[] names = application.getAssets().list(ASSET_DIR);
            if (names == null) {
                return;
            }
            for (String name : names) {
                if (!name.endsWith(".json")) {
                    continue;
                }
                // Each copy overwrites the file of the same name, so bundled descriptors are
                // rewritten on every init.
                try (InputStream in = application.getAssets().open(ASSET_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            // One catch wraps the whole loop, so an exception on one asset also skips the assets
            // after it.
            Logger.E(TAG, "内置插件安装失败:" + e);
        }
    }

    /**
     * 登记内置插件和下载的插件，再逐个加载
     */
    public static void loadPlugins() {
        File[] inside = new File(ReflectUtil.getInsidePluginDir()).listFiles();
        if (inside != null) {
            for (File file : inside) {
                if (file.getName().endsWith(".json")) {
                    // readDescriptor returns null for a missing or unparsable file and register
                    // ignores null, so one broken descriptor does not stop the loop.
                    register(readDescriptor(file));
                }
            }
        }
        File[] downloaded = new File(PathHelper.getPluginBaseDir()).listFiles();
        if (downloaded != null) {
            for (File dir : downloaded) {
                // Entries without a plugin.json give null from readDescriptor and are skipped the
                // same way.
                register(readDescriptor(new File(dir, PluginPaths.DESCRIPTOR)));
            }
        }
        // Each key here is registered, so isInstalled is true and getPlugin returns a Plugin for
        // it.
        for (String name : plugins.keySet()) {
            Plugin plugin = PluginManager.getPlugin(name);
            if (plugin != null) {
                plugin.load();
            }
        }
        Logger.I(TAG, "已登记插件:" + plugins.keySet());
    }

    public static void afterInit() {
        APP.initialized = true;
    }

    public static PluginInfo readDescriptor(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // Missing JSON fields keep their initial values, e.g. no pages key leaves the empty
            // map.
            return JSON.parseObject(FileUtil.readPathContent(file.getAbsolutePath()), PluginInfo.class);
        } catch (Exception e) {
            Logger.E(TAG, "插件描述错误:" + file + "," + e);
            return null;
        }
    }

    public static void register(PluginInfo info) {
        if (info == null || info.name == null) {
            return;
        }
        Double saved = PluginVersions.getVersion(info.name);
        // A saved version wins only when it is larger or the descriptor has none: descriptor 1.0
        // with saved 1.2 gives 1.2, while descriptor 1.3 with saved 1.2 keeps 1.3.
        if (saved != null && (info.version == null || saved > info.version)) {
            info.version = saved;
        }
        // A later descriptor with the same name replaces the earlier one.
        plugins.put(info.name, info);
        if (info.mainPages != null) {
            for (String page : info.mainPages) {
                Router.registerMainPage(page, info.name);
            }
        }
    }

    /**
     * Returns the live map; PluginVersions updates the PluginInfo entries inside it.
     */
    public static ConcurrentHashMap<String, PluginInfo> getPlugins() {
        return plugins;
    }

    public static boolean isInstalled(String name) {
        return name != null && plugins.containsKey(name);
    }

    /**
     * 崩溃时把已登记插件的版本写进日志
     */
    public static void onAppCrash(Context context) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, PluginInfo> entry : plugins.entrySet()) {
            // ConcurrentHashMap iteration does not throw if a plugin is registered while the crash
            // log is built.
            builder.append(entry.getKey()).append('=').append(entry.getValue().getVersion()).append(';');
        }
        Logger.E(TAG, "崩溃时的插件:" + builder);
    }
}
