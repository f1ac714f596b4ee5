/*
 * Creates a new Resources object that shares the base object's assets, display metrics and
 * configuration.
 */
package plugin;

import android.content.res.Resources;

/**
 * 插件与宿主共用的资源：以宿主资源的 assets、屏幕参数与配置构造
 */
public class ResourcesProxy extends Resources {

    public ResourcesProxy(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
