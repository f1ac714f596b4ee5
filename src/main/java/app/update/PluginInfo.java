/*
 * Describes one plugin as parsed from its plugin.json into these public fields: name and version,
 * the entry class, sub-page classes, and the host pages it serves.
 */
package app.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件描述：插件名、版本、入口类、子页面表，以及它提供的宿主页面
 */
public class PluginInfo {
    public String name;
    public Double version;
    // 入口类全名
    public String classPath;
    // 子页面名 → 类名
    public Map<String, String> pages = new HashMap<>();
    // 由本插件提供的宿主页面名（Router.makePageUrl）
    public List<String> mainPages = new ArrayList<>();

    public Double getVersion() {
        return version;
    }

    /**
     * 子页面为空或等于入口类的短名时取入口类
     */
    public String getPageClass(String page) {
        // Lookup order: an empty page gives the entry class, then the pages map, then the entry
        // class if it ends with "." plus the page. With classPath a.b.Home, page "Home" gives
        // a.b.Home, and "Other" not in pages gives null.
        if (page == null || page.isEmpty()) {
            return classPath;
        }
        String className = pages.get(page);
        if (className != null && !className.isEmpty()) {
            return className;
        }
        if (classPath != null && classPath.endsWith("." + page)) {
            return classPath;
        }
        return null;
    }
}
