/*
 * Builds each plugin's file paths under the base plugin directory. Every plugin gets a folder
 * named after it that holds <name>.apk and plugin.json.
 */
package app.update;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.util.FileUtil;

/**
 * 下载插件的存放位置：插件目录/插件名/插件名.apk 与描述文件 plugin.json
 */
public class PluginPaths {
    public static final String DESCRIPTOR = "plugin.json";

    public static void prepare(String dir) {
        FileUtil.createDir(dir);
    }

    public static String getPluginDir(String name) {
        // No separator is inserted between base and name, so the base string must end with one for
        // the folder to be nested.
        return PathHelper.getPluginBaseDir() + name + "/";
    }

    public static String getDownloadPath(String name) {
        return getPluginDir(name) + name + ".apk";
    }

    public static String getDescriptorPath(String name) {
        return getPluginDir(name) + DESCRIPTOR;
    }
}
