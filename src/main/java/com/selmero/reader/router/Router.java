package com.selmero.reader.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selmero.reader.app.APP;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.NoteViewHelp;
import com.selmero.reader.util.SchemeUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.maintab.MainTabs;
import app.update.Plugin;
import app.update.PluginInfo;
import app.update.PluginManager;
import app.update.PluginRegistry;
import app.webpage.WebPageFragment;
import route.PluginRoute;

/**
 * 路由：插件页面 plugin://插件名/页面，宿主页面 page://main/页面名，网页 http(s)
 */
public class Router {
    private static final String TAG = "Router";

    public static final String PLUGIN_SCHEME = "plugin://";
    public static final String PAGE_SCHEME = "page://main/";
    // 阅读器插件与手写笔记插件
    public static final String PLUGIN_READER = "meta_reader";
    public static final String PLUGIN_NOTE = "meta_note";

    // 宿主页面名 → 提供它的插件页面地址（插件描述里的 mainPages）
    private static final Map<String, String> mainPages = new ConcurrentHashMap<>();
    // 已调用过 onCreate 的插件
    private static final Set<String> createdPlugins = ConcurrentHashMap.newKeySet();

    public static String makePluginUrl(String plugin) {
        return PLUGIN_SCHEME + plugin;
    }

    public static String makePageUrl(String className) {
        return PAGE_SCHEME + className;
    }

    public static boolean isPluginUrl(String url) {
        return url != null && url.startsWith(PLUGIN_SCHEME);
    }

    public static boolean isPageUrl(String url) {
        return url != null && url.startsWith(PAGE_SCHEME);
    }

    /**
     * 登记插件提供的宿主页面
     */
    public static void registerMainPage(String pageName, String pluginName) {
        mainPages.put(pageName, makePluginUrl(pluginName) + "/" + pageName);
    }

    public static boolean mainPagesContains(String pageName) {
        return !TextUtils.isEmpty(pageName) && mainPages.containsKey(pageName);
    }

    /**
     * 去掉路由前的协议头和斜杠："plugin://meta_mine/ps" 与 "/meta_mine/ps" 都得到 "meta_mine/ps"
     */
    public static String correctUrl(String url) {
        // null becomes an empty string, so callers can use the result without checking for null.
        if (url == null) {
            return "";
        }
        String path = url.trim();
        if (path.startsWith(PLUGIN_SCHEME)) {
            path = path.substring(PLUGIN_SCHEME.length());
        } else if (path.startsWith(PAGE_SCHEME)) {
            path = path.substring(PAGE_SCHEME.length());
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * 把路由的查询参数放进参数包，"true"/"false" 按布尔值放入
     */
    public static void configParameters(Bundle bundle, Uri uri) {
        // Opaque URIs such as mailto: have no query that Uri can split, and getQueryParameterNames
        // throws on them, so they are skipped.
        if (bundle == null || uri == null || uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            // Example: "?full=true&id=7" stores full as the boolean true and id as the string "7".
            // Only lowercase true and false are converted; "TRUE" stays a string.
            if ("true".equals(value) || "false".equals(value)) {
                bundle.putBoolean(name, Boolean.parseBoolean(value));
            } else {
                bundle.putString(name, value);
            }
        }
    }

    /**
     * 解析地址，得到可启动的页面；不认识的地址返回 null
     */
    public static PluginRoute queryEnterFromUrlInner(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String pluginName = null;
        Class<?> cls;
        try {
            // Any address starting with "http", https included, opens in the web page fragment.
            if (url.startsWith("http")) {
                cls = WebPageFragment.class;
            } else if (isPageUrl(url)) {
                String page = url.substring(PAGE_SCHEME.length());
                String target = mainPages.get(page);
                if (target != null) {
                    // A page registered by a plugin is resolved again as that plugin's route, with
                    // the same bundle.
                    return queryEnterFromUrlInner(target, bundle);
                }
                // 类名形式的宿主页面
                cls = page.contains(".") ? Class.forName(page, true, MetaApplication.getInstance().getClassLoader()) : null;
            } else if (isPluginUrl(url)) {
                Uri uri = Uri.parse(url);
                pluginName = uri.getHost();
                String page = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
                cls = loadPluginClass(pluginName, page);
            } else {
                cls = null;
            }
        } catch (Throwable e) {
            Logger.E(TAG, "路由解析失败:" + url + "," + e);
            cls = null;
        }
        if (cls == null) {
            Logger.E(TAG, "未找到页面:" + url);
            return null;
        }
        PluginRoute route = new PluginRoute();
        route.pluginClass = cls;
        route.pluginName = pluginName;
        // The given bundle is changed in place: the full address is stored under "url".
        route.arguments = withUrl(bundle, url);
        // 1 marks an activity and 2 a BaseFragment. For any other class pageType is left unset.
        if (Activity.class.isAssignableFrom(cls)) {
            route.pageType = 1;
        } else if (BaseFragment.class.isAssignableFrom(cls)) {
            route.pageType = 2;
        }
        return route;
    }

    private static Bundle withUrl(Bundle bundle, String url) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putString("url", url);
        return args;
    }

    private static Class<?> loadPluginClass(String pluginName, String page) throws ClassNotFoundException {
        // Returns null when the plugin is not registered, does not name a class for the page, or
        // has no Plugin object.
        PluginInfo info = PluginRegistry.getPlugins().get(pluginName);
        if (info == null) {
            return null;
        }
        String className = info.getPageClass(page);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Plugin plugin = PluginManager.getPlugin(pluginName);
        if (plugin == null) {
            return null;
        }
        return plugin.loadClass(className);
    }

    public static BaseFragment getFragment(String url, Bundle bundle) {
        PluginRoute route = queryEnterFromUrlInner(url, bundle);
        return route == null ? null : route.createFragment();
    }

    /**
     * 只取插件提供的页面；宿主自己的页面返回 null
     */
    public static BaseFragment<?> getPluginFragment(String url, Bundle bundle) {
        if (isPluginUrl(url) || (isPageUrl(url) && mainPagesContains(url.substring(PAGE_SCHEME.length())))) {
            return getFragment(url, bundle);
        }
        return null;
    }

    public static Object getPluginPresenter(String url, BaseFragment<?> fragment) {
        // No bundle is passed, so the route's arguments are a new bundle that holds only the url.
        PluginRoute route = queryEnterFromUrlInner(url, null);
        return route == null ? null : route.createFragmentPresenter(fragment);
    }

    public static Object getPluginView(Context context, String url) {
        PluginRoute route = queryEnterFromUrlInner(url, null);
        // Falls back to the application when no context is given.
        return route == null ? null : route.createView(context == null ? MetaApplication.getInstance() : context);
    }

    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        // A request code of -1 starts the page without asking for a result.
        startActivityOrFragmentForResult(activity, url, bundle, -1);
    }

    /**
     * 网页里点到的地址：http 地址交给网页自己加载（openWeb 为 false 时），其余按路由打开。
     * 当前网页没有内容（随后会被关掉）时不播放进入动画。
     */
    public static boolean startActivityOrFragment(boolean hasPageContent, Activity activity, String url, Bundle bundle, boolean openWeb) {
        // With openWeb false, http addresses return false and are left for the web page to load
        // itself.
        if (TextUtils.isEmpty(url) || (!openWeb && url.startsWith("http"))) {
            return false;
        }
        PluginRoute route = queryEnterFromUrlInner(url, bundle);
        if (route == null) {
            return false;
        }
        if (!hasPageContent) {
            // arguments is never null here, because withUrl always supplies a bundle.
            route.arguments.putBoolean("isShowInAni", false);
        }
        return route.startForResult(false, activity, -1);
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode) {
        // A result is expected only when requestCode is 0 or more.
        startActivityOrFragmentForResult(activity, url, bundle, requestCode, requestCode >= 0);
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean forResult) {
        PluginRoute route = queryEnterFromUrlInner(url, bundle);
        // A route that cannot be resolved was already logged while resolving. Here only a resolved
        // route that fails to start is logged.
        if (route != null && !route.startForResult(forResult, activity, requestCode)) {
            Logger.E(TAG, "页面未能打开:" + url);
        }
    }

    /**
     * 深链里的网页地址，作为网页打开
     */
    public static boolean gotoNetData(Uri uri) {
        // Only http and https schemes count as web addresses.
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return false;
        }
        startActivityOrFragment(APP.getCurrentActivity(), uri.toString(), new Bundle());
        return true;
    }

    /**
     * 本应用的深链（SchemeUtil.SCHEME）或插件路由
     */
    public static boolean gotoData(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        // The app's own deep-link scheme is checked before plugin routes.
        if (SchemeUtil.isMatchScheme(uri.getScheme())) {
            SchemeUtil.onJumpScheme(uri);
            return true;
        }
        if (isPluginUrl(uri.toString())) {
            startActivityOrFragment(APP.getCurrentActivity(), uri.toString(), new Bundle());
            return true;
        }
        return false;
    }

    /**
     * 地址就是某个首页标签本身时，由标签页自己处理
     */
    public static boolean tabFragment(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            // An empty address also counts as handled by a tab.
            return true;
        }
        // The address is stripped of its scheme and slashes before the tab lookup.
        return MainTabs.findTab(correctUrl(scheme)) != null;
    }

    /**
     * 调用每个插件入口类的 onCreate(Application)，每个插件只调用一次
     */
    public static void initPlugin() {
        for (Map.Entry<String, PluginInfo> entry : PluginRegistry.getPlugins().entrySet()) {
            String name = entry.getKey();
            // createdPlugins is filled only after a route was found and onCreate was called. A
            // plugin that cannot be resolved is therefore tried again on the next call.
            if (createdPlugins.contains(name)) {
                continue;
            }
            // The route has no page part, so the lookup uses a null page name.
            PluginRoute route = queryEnterFromUrlInner(makePluginUrl(name), null);
            if (route != null) {
                route.callOnCreate();
                createdPlugins.add(name);
            }
        }
    }

    /**
     * 加载所有登记的插件，再初始化；force 为 true 时已加载的插件也重新加载
     */
    public static void initApplication(boolean force) {
        for (String name : PluginRegistry.getPlugins().keySet()) {
            Plugin plugin = PluginManager.getPlugin(name);
            // force reloads plugins that are already loaded. Otherwise only plugins that are not
            // yet loaded are loaded.
            if (plugin != null && (force || !plugin.isLoaded())) {
                plugin.load();
            }
        }
        // Plugins already in createdPlugins are not called again, even after force has reloaded
        // them.
        initPlugin();
    }

    public static void loadReaderData() {
        PluginRoute route = queryEnterFromUrlInner(makePluginUrl(PLUGIN_READER), null);
        if (route != null) {
            route.initReader();
        }
    }

    public static void readerUpdate() {
        PluginRoute route = queryEnterFromUrlInner(makePluginUrl(PLUGIN_READER), null);
        if (route != null) {
            route.callUpdateUser();
        }
    }

    public static NoteViewHelp.INoteView createNoteView() {
        // The note plugin's NoteView page is resolved only to get its class, not to open it.
        PluginRoute route = queryEnterFromUrlInner(makePluginUrl(PLUGIN_NOTE) + "/NoteView", null);
        if (route == null) {
            return null;
        }
        try {
            // Needs a public no-argument constructor. A class that does not implement INoteView
            // gives null, as does any failure while creating it.
            Object view = route.pluginClass.newInstance();
            return view instanceof NoteViewHelp.INoteView ? (NoteViewHelp.INoteView) view : null;
        } catch (Throwable e) {
            Logger.E(TAG, "createNoteView:" + e);
            return null;
        }
    }
}
