/*
 * Hosts the bottom tab bar and manages one child fragment per tab inside a single frame layout,
 * calling each fragment's lifecycle methods directly. buildTabs turns the MainTabs bean list into
 * tab views and TabItem records, and updateTabs carries live fragments across a rebuild by
 * matching routes. switchTab hides the current tab and saves its state, then creates the target
 * lazily through ensureFragment and attaches its view. It records the index in the shared static
 * MainTabs.selectedIndex, which every lookup reads. Host lifecycle, back, key, result and
 * permission calls go to the current tab, and update() takes outside requests to switch tabs, open
 * links or rebuild.
 */
package app.maintab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.callback.GlideLoadListener;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.OnHomePageChangeListener;
import com.selmero.reader.interfaces.OnTenantChangeListener;
import com.selmero.reader.main.tab.MainTabFrameLayout;
import com.selmero.reader.main.tab.MainTabItemView;
import com.selmero.reader.main.update.PUListener;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.CommonDialogInfo;
import com.selmero.reader.model.bean.MainTabBean;
import com.selmero.reader.model.bean.TenantStyle;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.NoSaveStateFrameLayout;
import com.selmero.reader.resources.R;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainTabFragment extends BaseFragment<MainTabPresenter> implements PUListener {

    /**
     * Shared by every back press and cancelled in onDestroy; once cancelled, a Timer accepts no
     * more tasks.
     */
    public final Timer exitTimer = new Timer();
    /**
     * Row that holds one tab item view per tab; onCreateView finds it inside tabLayout, and each
     * rebuild clears it.
     */
    public ViewGroup tabContainer;
    public MainTabFrameLayout tabLayout;

    /**
     * Current tab records, indexed like the tab views; null before the first build and after
     * onDestroy.
     */
    public List<TabItem> tabs;
    /**
     * Static, so the double-back-to-exit state is shared across instances; the first back press
     * sets it and the exit timer clears it two seconds later.
     */
    public static boolean backPressed;

    public static void setBackPressed(boolean backPressed) {
        MainTabFragment.backPressed = backPressed;
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    public OnHomePageChangeListener homePageListener;
    public OnTenantChangeListener tenantListener;
    /**
     * Tab that was current before a rebuild; buildTabs reads it only while MainTabs.selectedIndex
     * is -2, then sets it back to null.
     */
    public TabItem lastTab;

    public void setHomePageChangeListener(OnHomePageChangeListener listener) {
        this.homePageListener = listener;
    }

    public void setTenantChangeListener(OnTenantChangeListener tenantListener) {
        this.tenantListener = tenantListener;
    }

    /**
     * Per-tab record: the fragment is created on first selection, savedState holds its last saved
     * bundle, and route plus query form the string that is resolved into a fragment.
     */
    public static class TabItem {
        public BaseFragment<?> fragment;
        public Bundle savedState;
        public String route;
        public String query;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    /**
     * Registers with PUManager so update() receives its notifications; onDestroy undoes the
     * registration.
     */
    public MainTabFragment(Activity activity) {
        PUManager.getInstance().addMainPager(this);
        setPresenter(new MainTabPresenter(this));
    }

    @Override
    public Handler getHandler() {
        // Messages posted through this handler reach the current tab's fragment when it has a
        // handler, otherwise this fragment's own handler.
        TabItem tab = getCurrentTab();
        if (tab != null && tab.fragment.getHandler() != null) {
            return tab.fragment.getHandler();
        }
        return super.getHandler();
    }

    @Override
    public String getMainTabTag() {
        return "main_tab";
    }

    /**
     * Rebuilds the tab views and records, reselects a tab, refreshes the banner and notifies the
     * tenant listener with null.
     */
    public void refresh() {

        Logger.I("刷新整体页面", "call--" + "是否主进程=" + (Looper.getMainLooper() == Looper.myLooper()));

        this.buildTabs(tabLayout);

        // A rebuild stays on the tab that buildTabs found again by route; otherwise the default.
        if (MainTabs.selectedIndex >= 0) {
            // Only the icons change here, because the matched tab keeps its fragment and view
            // through updateTabs. The default icon that buildTabs marked is cleared first, so when
            // both indexes are equal the icon still ends up selected.
            setTabSelected(MainTabs.defaultIndex, false);
            setTabSelected(MainTabs.selectedIndex, true);
        } else {
            // Covers a first build (-1) and a rebuild whose previous route is gone (-2 left
            // unchanged); switchTab then creates or reuses the default tab.
            selectTab(MainTabs.defaultIndex);
        }
        refreshLayout();

        if (tenantListener != null) tenantListener.tenant(null);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        boolean isHandle = true;
        // A case left true stops here; any case set to false is passed on to the base class as
        // well.
        switch (message.what) {
            case 13:
                PUManager.getInstance().update(null, (Integer) message.obj);
                break;
            case 910033:
                selectTab(message.arg1);
                break;
            case 910031:
                // Runs the hook but still lets the base class handle the same message.
                this.onTabUpdated();
                isHandle = false;
                break;
            case 910041:
                break;
            default:
                isHandle = false;
                break;
        }
        if (isHandle) return isHandle;
        return super.handleMessage(message);
    }

    @Override
    public boolean isUseToolbar() {
        return false;
    }

    /**
     * Empty hook, called after each tab click and on message 910031; a subclass may override it.
     */
    public void onTabUpdated() {
    }

    /**
     * Rebuilds from MainTabs.loadTabs(): one evenly weighted tab view per bean, with its icons,
     * colors and title, plus a new TabItem list that updateTabs merges with the old one. Tenant
     * menu colors, when set, replace each bean's text colors.
     */
    public final void buildTabs(MainTabFrameLayout tabLayout) {
        // Reset so the first tab is the default when no bean is marked selected.
        MainTabs.defaultIndex = 0;
        tabContainer.removeAllViews();
        tabContainer.setBackground(ContextCompat.getDrawable(getContext(), R.color.bottom_tab_bg_color));
        List<MainTabBean> mainTabList = MainTabs.loadTabs();
        TenantStyle menuStyle = UserDataManager.getInstance().getMenuStyle();
        String menuBg = null, selectedColor = null;
        String normalColor = null;
        if (menuStyle != null) {
            menuBg = menuStyle.getMenuBg();
            selectedColor = menuStyle.getMenuSelectedColor();
            normalColor = menuStyle.getMenuNormalColor();
        }
        List<TabItem> tabs = new ArrayList<TabItem>();
        int size = mainTabList.size();
        for (int i = 0; i < size; i++) {
            MainTabBean bean = mainTabList.get(i);
            bean.selectedTxtColor = selectedColor;
            bean.txtColor = normalColor;
            TabItem item = new TabItem();
            item.route = bean.router;
            // Example: a channeled bean with id 12 gets the query ?channeled=true&menuId=12, which
            // ensureFragment appends to the route before resolving the fragment.
            item.query = "?channeled=" + bean.isChanneled() + "&menuId=" + bean.getId();
            tabs.add(item);
            // While a rebuild is pending (-2), the first new tab whose route equals the previous
            // tab's route becomes the selection; short-circuit evaluation means lastTab is read
            // only in that state.
            if (MainTabs.selectedIndex == -2 && bean.router.equals(lastTab.route)) {
                MainTabs.selectedIndex = i;
            }
            MainTabItemView tabItemView = new MainTabItemView(getActivity());
            tabItemView.setResIcons(bean.normalResIcon, bean.selectedResIcon);
            tabItemView.setIconUrls(bean.icon, bean.selectedIcon);
            tabItemView.setDefaultTextColors(PluginRely.getHighlightColor(), getResources().getColor(R.color.text_one_level_color));
            tabItemView.setTextColors(bean.selectedTxtColor, bean.txtColor);
            tabItemView.setTitle(bean.name, bean.tabName);
            // The click listener reads this index tag to know which tab was tapped.
            tabItemView.setTag(i);
            tabItemView.setOnClickListener(tabClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            tabContainer.addView(tabItemView, params);
            // When several beans are marked selected, the last one wins.
            if (bean.selected) {
                MainTabs.defaultIndex = i;
            }
            // Marks the icon by the bean's flag only; refresh then sets the icon of the tab
            // actually chosen.
            setTabSelected(i, bean.selected);

        }
        if (!TextUtils.isEmpty(menuBg)) {
            // The tenant menu's background image replaces the color background once it loads; on a
            // load error the color stays.
            GlideLoader.downloadImage(menuBg, new GlideLoadListener<Bitmap>() {
                @Override
                public void onResponse(Bitmap resource, String url, boolean isDisplayed) {
                    tabContainer.setBackground(new BitmapDrawable(resource));
                }

                @Override
                public boolean thread() {
                    return false;
                }

                @Override
                public void onError(Exception e, String url) {
                    // no op
                }
            });
        }

        // Cleared so a later rebuild cannot match a stale tab; the match for this rebuild was made
        // in the loop.
        lastTab = null;
        // Comes after the loop because the new items need their routes before updateTabs copies
        // fragments over by route.
        updateTabs(tabs);
    }

    /**
     * Time and count of repeated taps on the already selected tab, used by countClick.
     */
    public long lastClickTime = 0;
    public int clickCount = 0;
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            // 上次的index和当前的点击index不同，才进行过快点击控制
            if (MainTabs.selectedIndex != index && Util.inQuickClick(100)) {
                // The tracker still gets the click even when the quick-click guard drops it.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Tapping the selected tab does not switch tabs; it counts toward a double tap.
            if (index != MainTabs.selectedIndex) {
                selectTab(index);
            } else {
                countClick();
            }
            onTabUpdated();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        }
    };

    /**
     * 点击统计
     */
    public final void countClick() {
        // A tap within 800 ms of the previous one raises the count, and a slower tap restarts it
        // at 0. Example: taps at 0 and 500 ms give counts 0 then 1, so the second tap calls the
        // current fragment's tabTwoClick.
        long current = SystemClock.uptimeMillis();
        if (current - lastClickTime <= 800) {
            clickCount++;
        } else {
            clickCount = 0;
        }
        Logger.i("点击次数=" + clickCount);
        lastClickTime = current;
        // If tabTwoClick reports the double tap handled, the counter restarts so the next quick
        // tap begins a new sequence; otherwise counting goes on.
        if (clickCount == 1) {
            if (getCurrentTab().fragment.tabTwoClick()) {
                clickCount = 0;
                lastClickTime = 0;
            }
            return;
        }
        // Ten quick taps in a row reset the counter and do nothing else.
        if (clickCount == 10) {
            clickCount = 0;
            lastClickTime = 0;
            return;
        }
    }

    /**
     * Returns null when tabs are not built, or when selectedIndex is -1, -2 or past the end of the
     * list.
     */
    public TabItem getCurrentTab() {
        if (tabs == null) {
            return null;
        }
        if (MainTabs.selectedIndex < 0 || MainTabs.selectedIndex >= tabs.size()) {
            return null;
        }
        return tabs.get(MainTabs.selectedIndex);
    }

    /**
     * Pauses and stops the current fragment only if the host is resumed, then saves its state and
     * hides its view, which stays attached for a later show.
     */
    public final void hideCurrentTab() {
        TabItem currentTab = getCurrentTab();
        if (currentTab == null) {
            return;
        }
        BaseFragment fragment = currentTab.fragment;
        if (fragment == null) {
            return;
        }

        if (isResume()) {
            fragment.onPause();
            fragment.onStop();
        }

        // The existing bundle is cleared and reused rather than replaced, so it holds only the
        // latest save.
        Bundle outState = currentTab.savedState;

        if (null == outState) {
            outState = new Bundle();
        } else {
            outState.clear();
        }

        fragment.onSaveInstanceState(outState);
        currentTab.savedState = outState;

        //隐藏view
        if (fragment.getView() != null) {
            fragment.getView().setVisibility(View.GONE);
            // Views inside the fragment that react to window visibility also see the hide, since
            // the view stays in the window.
            fragment.getView().dispatchWindowVisibilityChanged(View.GONE);
        }
    }

    /**
     * Returns the tab's existing fragment, or builds one by calling its lifecycle in order:
     * resolve from route plus query, attach, create, create the view, then view-created and
     * activity-created, all with the given state. Any exception, including a bad index or a null
     * view, is logged and gives null.
     */
    public final BaseFragment<?> ensureFragment(int index, Bundle savedState) {
        try {
            TabItem item = tabs.get(index);

            if (item.fragment != null) {
                return item.fragment;
            }

            BaseFragment fragment;
            String complexRoute = item.route + item.query;
            fragment = MainTabs.resolveFragment(this, complexRoute);

            fragment.preAttach(getCustomFragmentManager(), getActivity(), this);
            fragment.onAttach(getActivity());
            fragment.onCreate(savedState);

            View view = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedState);

            if (view == null) {
                throw new NullPointerException(complexRoute + ":onCreateView request null!");
            }
            if (view.getParent() == null) {//没parent才加入
                view = NoSaveStateFrameLayout.wrap(view);
            }

            // Stores the view in the fragment's mView field by reflection before onViewCreated
            // runs; switchTab later shows it through getView().
            Util.setField(fragment, "mView", view);
            fragment.onViewCreated(view, savedState);
            fragment.onActivityCreated(savedState);
            fragment.setParentCallbak(this);

            // Stored only after setup succeeds, so a failed build leaves the item empty and the
            // next selection tries again.
            item.fragment = fragment;
            item.savedState = savedState;

            return fragment;
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Removes the view from whatever parent holds it, then runs pause, stop, destroy-view, destroy
     * and detach in that order. A null fragment is ignored, so tabs that were never created can be
     * passed.
     */
    public final void destroyFragment(BaseFragment<?> fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment.getView() != null) {
            if (fragment.getView().getParent() != null) {
                ((ViewGroup) fragment.getView().getParent()).removeView(fragment.getView());
            }
        }

        fragment.onPause();
        fragment.onStop();
        fragment.onDestroyView();
        fragment.onDestroy();
        fragment.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the current tab; the base implementation is not called.
        TabItem currentTab = getCurrentTab();
        if (currentTab != null && currentTab.fragment != null) {
            currentTab.fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPress() {
        TabItem currentTab = getCurrentTab();
        if (currentTab != null && currentTab.fragment != null) {
            if (currentTab.fragment.onBackPress()) {
                return true;
            }
        }
        // The base handler runs only when the current tab does not consume the back press.
        return super.onBackPress();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every created tab fragment gets the change, hidden ones included, so each is current
        // when shown again.
        for (TabItem item : tabs) {
            if (item != null && item.fragment != null) {
                item.fragment.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only for a MainTabFrameLayout container; otherwise the previously set layout,
        // which may be null, is returned.
        if (container instanceof MainTabFrameLayout) {
            tabLayout = (MainTabFrameLayout) container;
            tabContainer = tabLayout.findViewById(com.selmero.reader.R.id.main_tab_item_parent);
            APP.debugMode = false;
            // -1 means no selection, so refresh picks the default tab instead of matching a
            // previous one.
            MainTabs.selectedIndex = -1;
            refresh();
        }

        return tabLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PUManager.getInstance().removeMainPager(this);
        exitTimer.cancel();
        // Tab fragments get only onDestroy here, not the full teardown that destroyFragment
        // performs.
        for (TabItem item : tabs) {
            if (item != null && item.fragment != null) {
                item.fragment.onDestroy();
            }
        }
        tabs.clear();
        tabs = null;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        // Calls BaseFragment.onFragmentResult on the current tab's fragment through reflection,
        // then the base class's own handling.
        Method onFragmentResult = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
        try {
            onFragmentResult.invoke(getCurrentTab().fragment, requestCode, resultCode, intent);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, intent);
    }

    public final void onFirstTabSelected() {
        // no op
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (backPressed)//双击退出
            {
                // A second back press within two seconds closes every activity, finishes this page
                // and ends the process.
                ActivityStack.getInstance().exitApp();
                this.finish();
                System.exit(0);
            } else//提示再按一次退出
            {
                // On a first press the current tab may consume the key itself, and then no exit
                // prompt appears.
                if (getCurrentTab().fragment != null && getCurrentTab().fragment.onKeyDown(keyCode, event)) {
                    return true;
                }
                backPressed = true;
                PluginRely.showToast("再按一次退出");
                // Clears the flag after 2000 ms on the timer's own thread, so a later single press
                // starts over.
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setBackPressed(false);
                    }
                }, 2000);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened() {
        return getCurrentTab().fragment != null ? getCurrentTab().fragment.onMenuOpened() : super.onMenuOpened();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Forwarded to every created tab fragment before the base class sees it.
        for (TabItem item : tabs) {
            if (item != null && item.fragment != null) {
                item.fragment.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the visible tab follows the host's pause; hidden tabs were paused when they were
        // hidden.
        TabItem currentTab = getCurrentTab();
        if (currentTab != null && currentTab.fragment != null) {
            currentTab.fragment.onPause();
        }
        // The home-page listener is told the page is hidden, and onResume tells it the page is
        // shown again.
        if (this.homePageListener != null) {
            this.homePageListener.show(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (getCurrentTab().fragment != null) {
            getCurrentTab().fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("MainTabFragment--onResume");
        TabItem currentTab = getCurrentTab();
        if (currentTab != null && currentTab.fragment != null) {
            currentTab.fragment.onResume();
        }
        if (this.homePageListener != null) {
            this.homePageListener.show(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Tab states are not written here; each tab's bundle stays in its TabItem.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        TabItem currentTab = getCurrentTab();
        if (currentTab != null && currentTab.fragment != null) {
            currentTab.fragment.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TabItem currentTab = getCurrentTab();
        if (currentTab != null && currentTab.fragment != null) {
            currentTab.fragment.onStop();
        }
    }

    /**
     * Changes only the tab view's selected look; negative indexes such as -1 and -2 are ignored.
     */
    public final void setTabSelected(int index, boolean selected) {
        if (index < 0) {
            return;
        }
        MainTabItemView tabItemView = (MainTabItemView) tabLayout.getTabItem(index);
        tabItemView.setSelected(selected);
    }

    public final void selectTab(int index) {
        switchTab(index, null);
    }

    /**
     * Hides the current tab, creates or reuses the target, then attaches or shows its view. It
     * moves the selected icon and index and resumes the fragment when the host is resumed.
     * Selecting the tab that is already current does nothing beyond the first-tab hook.
     */
    public final void switchTab(int index, Bundle savedState) {
        if (index == 0) {
            onFirstTabSelected();
        }
        if (index == MainTabs.selectedIndex) {
            return;
        }
        hideCurrentTab();

        // When building fails, selectedIndex keeps its old value, so tapping the tab again
        // retries.
        BaseFragment<?> fragment = ensureFragment(index, savedState);
        if (null == fragment)//崩溃 保护 下次再点击
        {
            return;
        }
        View view = fragment.getView();
        if (view != null) {


            //对BaseFragment进行显示
            //已对fragment的根View进行过一次添加
            if (view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
                view.dispatchWindowVisibilityChanged(View.VISIBLE);
            } else {
                // A fragment view added for the first time fills the root.
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // Added to the layout's fragment root; later selections only change its
                // visibility.
                tabLayout.getFragmentRoot().addView(view);
            }

            // Uses the old index before it is overwritten; with -1 no icon is cleared.
            setTabSelected(MainTabs.selectedIndex, false);

            //设置新图标
            setTabSelected(index, true);
            MainTabs.selectedIndex = index;

            // When the host is not resumed, the start and resume come later through its own
            // onStart and onResume forwarding.
            if (isResume()) {
                fragment.onStart();
                fragment.onResume();
            }

            if (this.homePageListener != null) {
                this.homePageListener.page(index, tabs.get(index).route);
            }

        }
    }

    /**
     * Handles PUManager updates by payload type; each typed branch returns, and any other non-null
     * type is ignored.
     */
    @Override
    public void update(Object data) {
        Logger.I("刷新整体页面", "是否主进程=" + (Looper.getMainLooper() == Looper.myLooper()));
        if (data != null) {
            if (data instanceof String) {
                // Only the exact string "toast" refreshes the banner; any other string does
                // nothing.
                if (((String) data).equals("toast")) {
                    refreshLayout();
                }
                return;
            }
            if (data instanceof Bundle) {
                Bundle bundle = (Bundle) data;
                // Bundle.getInt gives 0 when homePosition is absent, so the first tab is selected.
                // The current tab's fragment may handle href itself; if it declines, the route is
                // opened app-wide.
                selectTab(bundle.getInt("homePosition"));
                String href = bundle.getString("href");
                TabItem currentTab = this.getCurrentTab();
                if (null != currentTab.fragment && !currentTab.fragment.routerPath(href)) {
                    APP.manager.openRoute(href, bundle);
                }
                return;

            }
            if (data instanceof Uri) {
                // 应用已在运行时，欢迎页把外链转到这里（同 MainActivity.handleIntent）
                if (!Router.gotoNetData((Uri) data)) Router.gotoData((Uri) data);
                return;
            }
            if (data instanceof Integer) {
                selectTab((Integer) data);
                return;
            }
            if (data instanceof CommonDialogInfo) {
                CommonDialogInfo info = (CommonDialogInfo) data;
                // Same rebuild as a null update, followed by the dialog that the payload
                // describes.
                lastTab = tabs.get(MainTabs.selectedIndex);
                MainTabs.selectedIndex = -2;
                refresh();
                PUManager.getInstance().update(null, 5, 4, 3, 2, 1, 6, 7, 8, 9);
                Router.readerUpdate();
                showCommonDialog(info);
                return;
            }
        } else {
            // A tab must be selected here, since the index goes straight to tabs.get; -2 then
            // tells buildTabs to keep the same tab selected by its route.
            lastTab = tabs.get(MainTabs.selectedIndex);
            MainTabs.selectedIndex = -2;

            refresh();

            // After the rebuild, PUManager is asked to refresh with these codes, and the reader is
            // told to update.
            PUManager.getInstance().update(null, 5, 4, 3, 2, 1, 6, 7, 8, 9);

            Router.readerUpdate();
        }


    }

    public final void refreshLayout() {
        tabLayout.updateTenantBanner();
    }

    /**
     * The left button shows the close text, or is hidden when there is none; the right button uses
     * the confirm text.
     */
    public final void showCommonDialog(CommonDialogInfo info) {
        CenterCommentDialog centerCommentDialog = new CenterCommentDialog(getContext())
                .setTitle(info.getTitle())
                .setContent(info.getIntro());
        if (info.getClose() != null) {
            centerCommentDialog.setLeft(info.getClose().getText());
        } else {
            centerCommentDialog.left(v -> v.setVisibility(View.GONE));
        }
        centerCommentDialog.setRight(info.getConfirm().getText());
        centerCommentDialog.setOnDialogClickListener((dialog, which, v) -> {
                    dialog.dismiss();
                    // Only which == 1 acts: the confirm type must parse as a decimal integer and
                    // picks the jump kind, and the confirm value is passed as the href extra.
                    if (which == 1) {
                        //租户切换弹窗跳转
                        int type = Integer.parseInt(info.getConfirm().getType());
                        String path = info.getConfirm().getValue();
                        Intent intent = new Intent();
                        intent.putExtra("href", path);
                        PluginRely.jump(type, intent);
                    }
                }).show();
    }

    /**
     * Swaps in a new fragment for the current tab, only when src is that tab's fragment and the
     * new one is non-null. It is set up as in ensureFragment but with no saved state, and it is
     * always started and resumed whatever the host's state.
     */
    @Override
    public void replaceFragment(BaseFragment src, BaseFragment fragment) {
        if (getCurrentTab() == null || getCurrentTab().fragment != src) {
            return;
        }
        if (fragment == null) {
            return;
        }
        getCurrentTab().fragment = fragment;
        fragment.preAttach(getCustomFragmentManager(), getActivity(), this);
        fragment.onAttach(getActivity());
        fragment.onCreate(null);

        View view = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, null);
        if (view.getParent() == null) {//没parent才加入
            view = NoSaveStateFrameLayout.wrap(view);
        }
        Util.setField(fragment, "mView", view);
        fragment.onViewCreated(view, null);
        fragment.onActivityCreated(null);
        fragment.setParentCallbak(this);

        // A view that already has a parent is only made visible and src stays alive; otherwise src
        // is destroyed first, so its view leaves the root before the new view is added.
        if (view.getParent() != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            destroyFragment(src);
            tabLayout.getFragmentRoot().addView(view);
        }
        fragment.onStart();
        fragment.onResume();
    }

    /**
     * The first build adopts the list as is. Later, each old item hands its fragment and saved
     * state to every new item with the same route, and old fragments with no match are destroyed.
     * Example: old routes [a, b] and new [b, c] keep b's fragment, destroy a's, and leave c to be
     * created on selection.
     */
    public final void updateTabs(List<TabItem> updated) {
        if (this.tabs == null || this.tabs.size() == 0) {
            this.tabs = updated;
            return;
        }
        for (TabItem oldItem : this.tabs) {
            boolean invalidFragment = true;
            for (TabItem newItem : updated) {
                if (oldItem.route != null && oldItem.route.equals(newItem.route)) {
                    newItem.fragment = oldItem.fragment;
                    newItem.savedState = oldItem.savedState;
                    invalidFragment = false;
                }
            }
            if (invalidFragment) {
                destroyFragment(oldItem.fragment);
            }
        }
        // Clears the old list object before the field switches to the new one; updated is a
        // separate list built by buildTabs, so its items are kept.
        this.tabs.clear();
        this.tabs = updated;
    }
}
