/*
 * Keeps the app's main bottom tabs in shared static state and turns a tab route into the fragment
 * that shows it. loadTabs rebuilds the one shared tabs list from the user's menus, giving each
 * known route its icon resources and setting groupVisible and shelfVisible; if no menus remain, it
 * builds default tabs instead. findTab loads the list on demand, while indexOfTab and isSelected
 * only read what is already loaded. resolveFragment normalizes a route, splits it into a plugin
 * name and sub page, asks the plugin registry for a fragment, falls back to a web page fragment,
 * and finally lets a page override replace the result.
 */
package app.maintab;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.update.PluginInfo;
import app.update.PluginRegistry;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.MainTabBean;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.resources.R;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.webpage.WebPageFragment;

public class MainTabs {
    public static final MainTabs INSTANCE;
    public static int defaultIndex;
    /**
     * Reset to false on every loadTabs call and set true only when the loaded menus contain a
     * meta_group tab.
     */
    public static boolean groupVisible;
    /**
     * Position in tabs of the selected tab, with -1 meaning none; isSelected calls tabs.get with
     * it, so any value of zero or more must stay below tabs.size().
     */
    public static int selectedIndex;
    /**
     * True when a bookshelf tab is kept (outside teen mode) or when the default tabs are built.
     */
    public static boolean shelfVisible;
    /**
     * loadTabs clears and refills this same list object rather than replacing it, so any holder of
     * the reference sees its contents change on reload.
     */
    public static volatile List<MainTabBean> tabs;

    static {
        INSTANCE = new MainTabs();
        defaultIndex = 0;
        selectedIndex = -1;
    }

    public static MainTabBean findTab(String router) {
        if (TextUtils.isEmpty(router)) {
            return null;
        }
        // The second check is still needed, because a load can leave the list empty: for example,
        // menus holding only a bookshelf tab in teen mode, on a build that is not the smart
        // variant.
        if (tabs == null || tabs.isEmpty()) {
            loadTabs();
        }
        if (tabs == null || tabs.isEmpty()) {
            return null;
        }
        // Matching is exact, and the first tab with an equal router wins.
        for (int i = 0; i < tabs.size(); i++) {
            MainTabBean tab = tabs.get(i);
            if (router.equals(tab.router)) {
                return tab;
            }
        }
        return null;
    }

    public static int indexOfTab(String path) {
        // On big screens no tab index is reported at all.
        if (PluginRely.isBigScreen()) {
            return -1;
        }
        if (tabs == null || tabs.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            // This is a prefix match on the trimmed path, so "meta_bookstore/aiReader" returns the
            // index of a meta_bookstore tab if that tab comes first.
            if (path.trim().startsWith(tabs.get(i).router)) {
                return i;
            }
        }
        return -1;
    }

    public static BaseFragment<?> resolveFragment(BaseFragment<?> pageFragment, String router) {
        Bundle bundle = new Bundle();
        // normalizeRouter may add aiReader or activity flags to the bundle before the href is
        // stored.
        String href = normalizeRouter(router, bundle);
        Uri uri = Uri.parse(UrlManager.getBasePath() + "/" + href);
        BaseFragment<?> baseFragment = null;
        String path = uri.getPath();
        String pluginName;
        String subPage;
        if (path != null) {
            // Dropping the leading slash makes a path of "/meta_bookstore/list" give pluginName
            // "meta_bookstore" and subPage "list"; with a single segment, subPage stays null.
            String[] segments = path.substring(1).split("/");
            pluginName = segments[0];
            if (segments.length > 1) {
                subPage = segments[1];
            } else {
                subPage = null;
            }
        } else {
            // Without a parsed path, the whole href is used as the plugin name.
            pluginName = href;
            subPage = null;
        }
        bundle.putString("href", href);
        Router.configParameters(bundle, uri);
        PluginInfo pluginInfo = PluginRegistry.getPlugins().get(pluginName);
        if (pluginInfo != null) {
            BaseFragment<?> pluginFragment;
            // The sub page is used only when the plugin's pages map has a non-empty entry for it;
            // otherwise resolution falls through to the plugin's class path.
            if (!TextUtils.isEmpty(subPage) && !TextUtils.isEmpty(pluginInfo.pages.get(subPage))) {
                String pluginUrl = Router.makePluginUrl(pluginName) + "/" + subPage;
                // The version goes into the bundle before the fragment is created, so it travels
                // with the fragment's arguments.
                bundle.putDouble("plugin_version", pluginInfo.getVersion());
                pluginFragment = Router.getPluginFragment(pluginUrl, bundle);
                baseFragment = pluginFragment;
            }
            // This also covers the case where the sub-page lookup returned null.
            if (baseFragment == null) {
                String className = pluginInfo.classPath;
                if (className != null) {
                    // Only the simple class name is used, so a classPath of "a.b.ShelfFragment"
                    // gives makePluginUrl(pluginName) + "/ShelfFragment".
                    String[] classNameParts = className.split("\\.");
                    String pluginUrl = Router.makePluginUrl(pluginName) + "/" + classNameParts[classNameParts.length - 1];
                    bundle.putDouble("plugin_version", pluginInfo.getVersion());
                    pluginFragment = Router.getPluginFragment(pluginUrl, bundle);
                    baseFragment = pluginFragment;
                }
            }
        }
        BaseFragment<?> pageOverride;
        try {
            // No plugin page matched: fall back to the web page fragment
            if (baseFragment == null) {
                baseFragment = WebPageFragment.createFromBundle(bundle);
            }
            // The override is looked up by the resolved fragment's class name and receives the
            // same arguments; a non-null result replaces the fragment.
            pageOverride = Router.getPluginFragment(Router.makePageUrl(baseFragment.getClass().getName()), baseFragment.getArguments());
        } catch (Throwable th) {
            // Any failure in the fallback or the override lookup is logged and the current
            // baseFragment is returned, which is null if createFromBundle itself threw.
            Logger.e(th);
            return baseFragment;
        }
        if (pageOverride != null) {
            return pageOverride;
        }
        return baseFragment;
    }

    public static List<MainTabBean> loadTabs() {
        if (tabs == null) {
            tabs = new ArrayList();
        }
        tabs.clear();
        List<MainTabBean> menus = UserDataManager.getInstance().getMenus();
        if (menus != null) {
            // The iReader build drops null entries, entries with a null router, and the AI reader
            // and activity routes; other builds take every menu as it is.
            if (PluginRely.isIReader()) {
                for (int i = 0; i < menus.size(); i++) {
                    MainTabBean menu = menus.get(i);
                    if (!(menu == null || menu.router == null || Objects.equals(menu.router, "meta_bookstore/aiReader") || Objects.equals(menu.router, "meta_activity"))) {
                        tabs.add(menu);
                    }
                }
            } else {
                tabs.addAll(menus);
            }
        }
        groupVisible = false;
        shelfVisible = false;
        if (!tabs.isEmpty()) {
            boolean removeShelf = false;
            int index = -1;
            int count = tabs.size();
            // The loop only records the bookshelf position, and removal waits until the loop ends
            // so the indices stay valid during iteration; if there are several bookshelf tabs, the
            // last index wins.
            for (int i = 0; i < count; i++) {
                MainTabBean tab = tabs.get(i);
                if (Objects.equals(tab.router, "meta_bookshelf")) {
                    if (!PluginRely.isTeenMode()) {
                        shelfVisible = true;
                        tab.normalResIcon = R.string.icon_main_tab_shelf;
                        tab.selectedResIcon = R.string.icon_main_tab_shelf_selected;
                    } else {
                        removeShelf = true;
                    }
                    index = i;
                } else if (Objects.equals(tab.router, "meta_bookstore")) {
                    tab.normalResIcon = R.string.icon_main_tab_store;
                    tab.selectedResIcon = R.string.icon_main_tab_store_selected;
                } else if (Objects.equals(tab.router, "meta_classify")) {
                    tab.normalResIcon = R.string.icon_main_tab_classify;
                    tab.selectedResIcon = R.string.icon_main_tab_classify_selected;
                } else if (Objects.equals(tab.router, "meta_group")) {
                    groupVisible = true;
                    tab.normalResIcon = R.string.icon_main_tab_group;
                    tab.selectedResIcon = R.string.icon_main_tab_group_selected;
                } else if (Objects.equals(tab.router, "meta_mine")) {
                    tab.normalResIcon = R.string.icon_main_tab_mine;
                    tab.selectedResIcon = R.string.icon_main_tab_mine_selected;
                } else if (Objects.equals(tab.router, "meta_fastSee")) {
                    tab.normalResIcon = R.string.icon_main_tab_fast_see;
                    tab.selectedResIcon = R.string.icon_main_tab_fast_see_selected;
                } else if (Objects.equals(tab.router, "meta_bookstore/aiReader")) {
                    tab.normalResIcon = R.string.icon_main_tab_ai;
                    tab.selectedResIcon = R.string.icon_main_tab_ai_selected;
                } else if (Objects.equals(tab.router, "meta_activity")) {
                    tab.normalResIcon = R.string.icon_main_tab_activity;
                    tab.selectedResIcon = R.string.icon_main_tab_activity_selected;
                }
            }
            // Teen mode hides the bookshelf tab
            if (removeShelf) {
                tabs.remove(index);
            }
            // The smart variant puts a note tab at position 0, which shifts every other tab by
            // one.
            if (PluginRely.isIReaderSmart()) {
                MainTabBean noteTab = new MainTabBean();
                noteTab.normalResIcon = R.string.ic_menu_bottom_catalogue;
                noteTab.selectedResIcon = R.string.ic_menu_bottom_catalogue_select;
                noteTab.tabName = com.selmero.reader.common.R.string.tab_note;
                noteTab.router = "meta_note";
                noteTab.selected = false;
                tabs.add(0, noteTab);
                return tabs;
            }
            return tabs;
        }
        // No menus configured: build the default tabs
        if (PluginRely.isIReaderSmart()) {
            MainTabBean noteTab = new MainTabBean();
            noteTab.normalResIcon = R.string.icon_main_tab_shelf;
            noteTab.selectedResIcon = R.string.icon_main_tab_shelf_selected;
            noteTab.tabName = com.selmero.reader.common.R.string.tab_note;
            noteTab.router = "meta_note";
            noteTab.selected = false;
            tabs.add(noteTab);
        }
        shelfVisible = true;
        MainTabBean shelfTab = new MainTabBean();
        shelfTab.normalResIcon = R.string.icon_main_tab_shelf;
        shelfTab.selectedResIcon = R.string.icon_main_tab_shelf_selected;
        shelfTab.tabName = com.selmero.reader.common.R.string.tab_bookshelf;
        shelfTab.router = "meta_bookshelf";
        shelfTab.selected = true;
        tabs.add(shelfTab);
        MainTabBean mineTab = new MainTabBean();
        mineTab.normalResIcon = R.string.icon_main_tab_mine;
        mineTab.selectedResIcon = R.string.icon_main_tab_mine_selected;
        mineTab.tabName = com.selmero.reader.common.R.string.tab_mine;
        mineTab.router = "meta_mine";
        tabs.add(mineTab);
        return tabs;
    }

    // Maps the AI reader and activity routes onto the bookstore route, flagging them in the bundle
    public static String normalizeRouter(String router, Bundle bundle) {
        String normalized;
        // For example, "meta_bookstore/aiReader?id=1" becomes "meta_bookstore?id=1" with aiReader
        // set to true.
        if (router.contains("meta_bookstore/aiReader")) {
            bundle.putBoolean("aiReader", true);
            normalized = router.replaceAll("/aiReader", "");
        } else {
            normalized = router;
        }
        // This runs on the already-normalized string, so "meta_activity/home" becomes
        // "meta_bookstore/home" with activity set to true.
        if (normalized.contains("meta_activity")) {
            bundle.putBoolean("activity", true);
            normalized = normalized.replaceAll("meta_activity", "meta_bookstore");
        }
        return normalized;
    }

    public static boolean isSelected(String router) {
        MainTabBean tab;
        // selectedIndex is -1 (or -2) until a tab is selected; then nothing is selected.
        if (tabs == null || tabs.isEmpty() || selectedIndex < 0 || (tab = tabs.get(selectedIndex)) == null) {
            return false;
        }
        // Unlike indexOfTab, this compares the full router for equality rather than by prefix.
        return router.equals(tab.router);
    }
}
