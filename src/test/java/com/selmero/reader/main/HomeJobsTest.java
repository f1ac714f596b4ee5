/*
 * Drives MainActivity under Robolectric against the local backend server. setUp gives each test a
 * fresh AppLifecycleManager on the current Application. home builds and idles the activity and
 * keeps its controller so tearDown can destroy it, and homeWithUser loads an account and waits
 * until its menus give three tabs. Tabs are tapped through click, which resets the quick-click
 * timestamp and advances the clock first. Selection is checked through MainTabs.selectedIndex,
 * view visibility and the texts helper, which flattens every TextView under a view. Tests that
 * change the platform, the account state, the user or the popups put them back in finally blocks.
 */
package com.selmero.reader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.R;
import com.selmero.reader.TestBackend;
import com.selmero.reader.account.Account;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.AppLifecycleManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.util.Device;
import com.selmero.reader.main.tab.MainTabFrameLayout;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.CommonDialogInfo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.dialog.NoticeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.maintab.MainTabFragment;
import app.maintab.MainTabs;
import server.BackendServer;

/** The home screen, with the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Backend for each test; the popup test adds items to its data.
     */
    private BackendServer server;
    /**
     * Controller of the last home built, kept so tearDown can end it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.use();
        // one process, one Application: each test here has a new one, so the foreground tracker
        // starts over on it as the process start does
        java.lang.reflect.Field instance = AppLifecycleManager.class.getDeclaredField("instance");
        // The private singleton field is cleared by reflection so getInstance builds a new
        // tracker, which init then binds to this test's Application.
        instance.setAccessible(true);
        instance.set(null, null);
        AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Skips a home that a test has already destroyed.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
    }

    /**
     * A null intent means a plain MainActivity intent. setup runs the activity through create to
     * resume, and idling lets posted work run before the test looks.
     */
    private MainActivity home(Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Loads the account from the stand-in; message 6 then rebuilds the open home's tabs. */
    private MainTabFragment homeWithUser() {
        MainActivity activity = home(null);
        // loadAccount answers through the backend, so the wait polls until the menus exist and
        // they give the home three tabs.
        Account.getInstance().loadAccount(1, null);
        TestBackend.waitFor(() -> UserDataManager.getInstance().getMenus() != null
                && activity.homeFragment.tabs.size() == 3);
        // the load ends in message 6, a tab rebuild and popup fetches: let them all answer
        long settled = System.currentTimeMillis() + 1500;
        // A fixed 1.5 s pause, written as a waitFor condition on the wall clock.
        TestBackend.waitFor(() -> System.currentTimeMillis() > settled);
        return activity.homeFragment;
    }

    /**
     * Texts of the tab item's TextViews, each followed by |.
     */
    private static String title(MainTabFragment tabs, int index) {
        return texts(tabs.tabLayout.getTabItem(index));
    }

    /** A tab tap as a user makes it: not within Util.inQuickClick's window of the last one. */
    private static void click(View view) throws Exception {
        // lastClickTime is zeroed and the clock advanced 300 ms, so Util never takes the tap as a
        // quick repeat.
        java.lang.reflect.Field last = com.selmero.reader.util.Util.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        tick();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by 300 ms and runs whatever falls due in that time.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // with no user the default tabs (shelf + mine); the popup manager is wired
    @Test
    public void homeBuildsDefaultTabsWithoutUser() {
        // Deleting the users, tenants and resources leaves no menus, so home falls back to the two
        // default tabs, with the shelf first and selected.
        UserDataManager.getInstance().userDao.deleteAll();
        UserDataManager.getInstance().tenantDao.deleteAll();
        UserDataManager.getInstance().removeRes();
        MainTabFragment tabs = home(null).homeFragment;
        assertEquals(2, tabs.tabs.size());
        assertEquals("meta_bookshelf", tabs.tabs.get(0).route);
        assertEquals("meta_mine", tabs.tabs.get(1).route);
        assertEquals(0, MainTabs.selectedIndex);
        // The selected page's view is attached to the layout.
        assertNotNull(tabs.getCurrentTab().fragment.getView().getParent());
        assertTrue(tabs.homePageListener instanceof popup.HomePopupManager);
    }

    // a tab's page replaces itself in the tab's place; a page not in front changes nothing
    @Test
    public void currentTabPageReplacesItself() {
        MainTabFragment tabs = home(null).homeFragment;
        BaseFragment<?> old = tabs.getCurrentTab().fragment;
        int count = tabs.tabs.size();
        // next and the second resolved fragment are both new. Replacing a fragment that is not in
        // front changes neither the tab count nor the current page.
        BaseFragment<?> next = MainTabs.resolveFragment(tabs, tabs.tabs.get(1).route);
        tabs.replaceFragment(next, MainTabs.resolveFragment(tabs, tabs.tabs.get(1).route));
        assertEquals(count, tabs.tabs.size());
        assertSame(old, tabs.getCurrentTab().fragment);
        // Replacing the current page puts next's view under the fragment root, detaches old's view
        // and leaves old not resumed.
        tabs.replaceFragment(old, next);
        assertSame(next, tabs.getCurrentTab().fragment);
        assertSame(tabs.tabLayout.getFragmentRoot(), next.getView().getParent());
        assertNull(old.getView().getParent());
        assertFalse(old.isResume());
        // before any tab is selected, none is
        MainTabs.selectedIndex = -1;
        assertFalse(MainTabs.isSelected(tabs.tabs.get(0).route));
    }

    // the tenant's menus give the tabs; click, message 910033, PUManager tag 0
    @Test
    public void tabsFromMenusSwitchByClickMessageAndBus() throws Exception {
        MainTabFragment tabs = homeWithUser();
        // With the menus loaded, tab 1 is the 书城 tab.
        assertTrue(title(tabs, 1).contains("书城"));
        click(tabs.tabLayout.getTabItem(1));
        assertEquals(1, MainTabs.selectedIndex);
        assertEquals(View.VISIBLE, tabs.getCurrentTab().fragment.getView().getVisibility());
        assertEquals(View.GONE, tabs.tabs.get(0).fragment.getView().getVisibility());
        // Message 910033 with arg1 2 selects tab 2. PUManager tag 0 with an int selects that
        // index, and with a Bundle it lands on the homePosition it carries, here 1.
        APP.getCurrentHandler().obtainMessage(910033, 2, 0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MainTabs.selectedIndex);
        PUManager.getInstance().update(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainTabs.selectedIndex);
        Bundle bundle = new Bundle();
        bundle.putInt("homePosition", 1);
        bundle.putString("href", "meta_bookstore");
        PUManager.getInstance().update(bundle, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainTabs.selectedIndex);
    }

    // two taps on the current tab within 800 ms reach tabTwoClick
    @Test
    public void secondTapReachesTab() {
        MainTabFragment tabs = home(null).homeFragment;
        int[] calls = new int[1];
        BaseFragment<?> page = tabs.getCurrentTab().fragment;
        tabs.getCurrentTab().fragment = new BaseFragment() {
            @Override
            public boolean tabTwoClick() {
                calls[0]++;
                return true;
            }
        };
        try {
            View current = tabs.tabLayout.getTabItem(MainTabs.selectedIndex);
            // Three ticks move the clock 900 ms past setup, so the first tap is not a second one.
            // The next tap comes 300 ms later, falls inside the 800 ms window and reaches
            // tabTwoClick.
            tick();
            tick();
            tick();
            current.performClick();
            assertEquals(0, calls[0]);
            tick();
            current.performClick();
            assertEquals(1, calls[0]);
            // clickCount is back to 0 once the double tap has been handled.
            assertEquals(0, tabs.clickCount);
        } finally {
            tabs.getCurrentTab().fragment = page;
        }
    }

    // null rebuilds and keeps the tab; a CommonDialogInfo shows a dialog whose
    // confirm jumps
    @Test
    public void busRebuildsAndShowsCommonDialog() throws Exception {
        MainTabFragment tabs = homeWithUser();
        click(tabs.tabLayout.getTabItem(2));
        // An update with null rebuilds the tabs but keeps index 2 selected.
        PUManager.getInstance().update(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MainTabs.selectedIndex);
        // A dialog info with a type 7 confirm whose value is a route. The test checks only that a
        // dialog showing the title appears.
        CommonDialogInfo info = new CommonDialogInfo();
        info.setTitle("安全提醒");
        info.setIntro("密码过于简单");
        CommonDialogInfo.Button confirm = new CommonDialogInfo.Button();
        confirm.setText("去修改");
        confirm.setType("7");
        confirm.setValue("meta_bookstore");
        info.setConfirm(confirm);
        PUManager.getInstance().update(info, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("安全提醒"));
    }

    // the bus reaches the plugin pages of the home tabs, from the page's JS and the app
    @Test
    public void busReachesTheTabPagesByTheirPluginName() throws Exception {
        MainTabFragment tabs = home(null).homeFragment;
        click(tabs.tabLayout.getTabItem(1));
        web.jsbridge.JsBridge bridge = new com.selmero.reader.web.view.MetaWebView(main.get()).getJsBridge();
        // updateShelf runs on a separate thread named JavaBridge, as a page script's call would,
        // and is joined before the app-side update with tag 5.
        Thread page = new Thread(bridge::updateShelf, "JavaBridge");
        page.start();
        page.join();
        PUManager.getInstance().update("已同步", 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The shelf page shows the JS-side refresh with type 2, and the bookstore page shows the
        // string sent with tag 5.
        assertTrue(texts(tabs.tabs.get(0).fragment.getView()).contains("收到刷新\ntype = 2"));
        assertTrue(texts(tabs.tabs.get(1).fragment.getView()).contains("收到刷新\n已同步"));
    }

    /**
     * Depth-first concatenation of every TextView's text, each followed by |, with a parent's text
     * before its children's.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    // the first back press asks for a second one (the second ends the process)
    @Test
    public void firstBackPressAsksAgain() {
        MainTabFragment tabs = home(null).homeFragment;
        // backPressed is reset before and after, so the test neither depends on nor leaks the
        // static flag.
        MainTabFragment.setBackPressed(false);
        // The first back press is consumed, sets the flag and shows the 再按一次退出 toast once the
        // looper runs.
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(MainTabFragment.backPressed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        MainTabFragment.setBackPressed(false);
    }

    // the unbound banner, then the expired banner with its text from the stand-in
    @Test
    public void tenantBannerUnboundAndExpired() {
        MainTabFragment tabs = homeWithUser();
        MainTabFrameLayout layout = tabs.tabLayout;
        // The home fragment is the listener registered under main_tab.
        assertTrue(PUManager.getInstance().listeners.get("main_tab") == tabs);
        int tenantNum = UserDataManager.getInstance().getCurrentUser().getTenantNum();
        try {
            // A tenant number of 0 shows the unbound banner; the real number is restored in
            // finally.
            UserDataManager.getInstance().getCurrentUser().setTenantNum(0);
            PUManager.getInstance().updateMainToast();
            assertEquals(View.VISIBLE, layout.tabShowContent.getVisibility());
            assertTrue(layout.tabShowText.getText().toString().startsWith("您还未绑定机构"));
        } finally {
            UserDataManager.getInstance().getCurrentUser().setTenantNum(tenantNum);
        }
        try {
            // An expired tenant makes the banner load its text, so the test waits for that text to
            // contain 到期.
            UserDataManager.getInstance().getCurrentTenant().setExpired(true);
            PUManager.getInstance().updateMainToast();
            TestBackend.waitFor(() -> layout.tabShowText.getText().toString().contains("到期"));
            assertEquals(View.VISIBLE, layout.tabShowContent.getVisibility());
        } finally {
            UserDataManager.getInstance().getCurrentTenant().setExpired(false);
        }
        // With both values restored, the banner hides again.
        PUManager.getInstance().updateMainToast();
        assertEquals(View.GONE, layout.tabShowContent.getVisibility());
    }

    // popups from the stand-in, one after the other, each on its own tab
    @Test
    public void popupsShowOneAfterAnotherOnTheirTab() throws Exception {
        // A second popup for the bookstore route is added for this test only and removed in
        // finally.
        JSONObject second = new JSONObject();
        second.put("id", "p2");
        second.put("model", "notice");
        second.put("router", "meta_bookstore");
        second.put("title", "书城公告");
        second.put("intro", "书城上新");
        JSONObject ok = new JSONObject();
        ok.put("text", "知道了");
        ok.put("type", "0");
        second.put("confirm", ok);
        server.data.popups.add(second);
        try {
            MainTabFragment tabs = homeWithUser();
            Dialog first = ShadowDialog.getLatestDialog();
            assertTrue(first instanceof NoticeDialog && first.isShowing());
            assertTrue(texts(first.getWindow().getDecorView()).contains("欢迎使用示例图书馆"));
            // Dismissing the first popup shows no new dialog while the shelf tab is selected; the
            // bookstore popup waits for its own tab.
            first.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() == first);
            click(tabs.tabLayout.getTabItem(1));
            Dialog next = ShadowDialog.getLatestDialog();
            assertTrue(next != first && next.isShowing());
            assertTrue(texts(next.getWindow().getDecorView()).contains("书城上新"));
        } finally {
            server.data.popups.remove(second);
        }
    }

    // a popup of a model home cannot show is passed over, the queue goes on
    @Test
    public void unknownPopupModelMovesOnToTheNext() {
        MainActivity activity = home(null);
        popup.HomePopupManager manager = new popup.HomePopupManager(activity);
        // A manager of its own, shown on the shelf page at index 0.
        manager.show(true);
        manager.page(0, "meta_bookshelf");
        CommonDialogInfo other = new CommonDialogInfo();
        other.setModel("banner");
        CommonDialogInfo notice = new CommonDialogInfo();
        notice.setModel("notice");
        notice.setTitle("第二条");
        com.selmero.reader.model.bean.NetInfo<java.util.List<CommonDialogInfo>> answer = new com.selmero.reader.model.bean.NetInfo<>();
        answer.setData(java.util.Arrays.asList(other, notice));
        // The banner model is passed over, so popupIndex moves to 1 and the notice dialog shows.
        manager.showView(answer, false);
        assertEquals(1, manager.popupIndex);
        assertTrue(manager.dialog instanceof NoticeDialog && manager.dialog.isShowing());
    }

    // signed-in path: with home running, the splash hands its link to home and closes
    @Test
    public void splashHandsLinkToRunningHome() {
        MainActivity activity = home(null);
        // The fragment count is noted so the test can check that the link opened no page inside
        // home.
        int pages = activity.getCustomFragmentManager().getFragmentCount();
        // accountState is set to 1 for the signed-in path and back to 0 in finally.
        Account.accountState = 1;
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("plugin://meta_mine/PluginPage"));
            // Only create runs: the splash finishes at once and the link opens in
            // FragmentContainerActivity, leaving home's fragment count as it was.
            ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class, link).create();
            assertTrue(splash.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(pages, activity.getCustomFragmentManager().getFragmentCount());
        } finally {
            Account.accountState = 0;
        }
    }

    // an http deep link opens a routed page; "notify" opens the player page
    @Test
    public void intentsIntoHomeAreRouted() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        link.setData(Uri.parse(server.getBaseUrl() + "/h5/pages/book/detail?bid=1"));
        MainActivity activity = home(link);
        // An http link under the backend and a notify intent are both handled; an empty intent is
        // not.
        assertTrue(activity.handleIntent(link));
        Intent notify = new Intent().putExtra("from", "notify");
        assertTrue(activity.handleIntent(notify));
        assertFalse(activity.handleIntent(new Intent()));
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    // on a big screen a mounted USB stick is imported through the home receiver
    @Test
    public void bigScreenImportsBooksFromMountedUsb() throws Exception {
        // Platform 80 is stored and initFundation reloads it, and finally puts Device.PLATFORM
        // back to the default.
        SmallDataManager.getInstance().putString(Device.PLATFORM_KEY, "80");
        Device.initFundation();
        try {
            home(null);
            // A temp folder with one uniquely named .txt file serves as the mounted folder.
            File stick = java.nio.file.Files.createTempDirectory("usb").toFile();
            java.nio.file.Files.write(new File(stick, "u" + System.nanoTime() + ".txt").toPath(), "第一章".getBytes("UTF-8"));
            Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(stick));
            RuntimeEnvironment.getApplication().sendBroadcast(mounted);
            // The test waits for the import's toast, which reports one book.
            TestBackend.waitFor(() -> "已从U盘导入1本书".equals(ShadowToast.getTextOfLatestToast()));
            // The receiver is read before destroy so the test can check that destroy unregistered
            // it.
            android.content.BroadcastReceiver receiver = main.get().mediaReceiver;
            main.pause().stop().destroy();
            for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                assertFalse(registered.broadcastReceiver == receiver);
            }
        } finally {
            Device.PLATFORM = Device.DEFAULT_PLATFORM;
        }
    }

    // on a big screen, going to the background asks the player service to check (state 3)
    @Test
    public void bigScreenBackgroundStartsPlayerCheck() {
        SmallDataManager.getInstance().putString(Device.PLATFORM_KEY, "80");
        Device.initFundation();
        try {
            home(null);
            assertTrue(AppLifecycleManager.getInstance().isInForeground());
            // Started services are read on APP.manager's context and cleared first, so only the
            // service started by going to the background is seen.
            org.robolectric.shadows.ShadowApplication services = shadowOf((Application) APP.manager.context);
            services.clearStartedServices();
            // pause and stop take the app to the background, which starts PlayerService with state
            // 3.
            main.pause().stop();
            assertFalse(AppLifecycleManager.getInstance().isInForeground());
            Intent service = services.getNextStartedService();
            assertEquals(com.selmero.reader.service.PlayerService.class.getName(), service.getComponent().getClassName());
            assertEquals(3, service.getIntExtra("state", 0));
        } finally {
            Device.PLATFORM = Device.DEFAULT_PLATFORM;
        }
    }

    // a phone puts the tab strip in the bottom row
    @Test
    public void phoneTabStripAtBottom() {
        MainActivity activity = home(null);
        View strip = activity.findViewById(R.id.main_tab_item_parent);
        // Measures and lays out the window at 480x800, a portrait phone size, so the strip has
        // real geometry.
        activity.getWindow().getDecorView().measure(
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        // The strip is wider than tall and sits at the root's bottom, within one pixel.
        assertTrue(strip.getWidth() > strip.getHeight());
        assertTrue(strip.getBottom() >= activity.rootLayout.getHeight() - 1);
    }

    // FragmentContainerActivity opens the routed page while the app is in front
    @Test
    public void containerOpensRoutedPage() {
        // Home keeps the app in front, so the container stays open with one page.
        home(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        intent.putExtra("url", "plugin://meta_mine/PluginPage");
        ActivityController<FragmentContainerActivity> page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        assertFalse(page.get().isFinishing());
        assertEquals(1, page.get().getCustomFragmentManager().getFragmentCount());
        page.pause().stop().destroy();
        // With home stopped the app is in the background, and a new container then finishes during
        // create.
        main.pause().stop();
        assertFalse(AppLifecycleManager.getInstance().isInForeground());
        ActivityController<FragmentContainerActivity> background = Robolectric.buildActivity(FragmentContainerActivity.class, intent).create();
        assertTrue(background.get().isFinishing());
    }
}
