/*
 * Stores each plugin's version as a string under plugin_version_ plus the name in
 * SmallDataManager. It also updates the registered PluginInfo so the new version is visible at
 * once.
 */
package app.update;

import com.selmero.reader.data.SmallDataManager;

/**
 * 已安装插件的版本，升级加载后保存
 */
public class PluginVersions {
    private static final String KEY_PREFIX = "plugin_version_";

    public static void saveVersion(String name, double version) {
        SmallDataManager.getInstance().putString(KEY_PREFIX + name, String.valueOf(version));
        PluginInfo info = PluginRegistry.getPlugins().get(name);
        if (info != null) {
            info.version = version;
        }
    }

    /**
     * 没有保存过时返回 null
     */
    public static Double getVersion(String name) {
        String value = SmallDataManager.getInstance().getString(KEY_PREFIX + name, null);
        if (value == null) {
            return null;
        }
        try {
            // A stored value that cannot be parsed is treated as never saved.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
