/*
 * Drives PluginRely's jump and page-opening entry points under Robolectric against the backend
 * from TestBackend, with a PhotoActivity as the host screen. Each test triggers a jump, idles the
 * main looper, and then reads the result. That result is a started activity or service, a fragment
 * pushed on the host's own fragment stack, a toast, or a callback code. opened() merges the two
 * ways a page can appear. listen and dropListeners keep PUManager listeners from leaking between
 * tests, and setUp gives each test a fresh database and host.
 */
package app.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.ShelfTestSupport;
import com.selmero.reader.TestBackend;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.main.ReadActivity;
import com.selmero.reader.main.ScanActivity;
import com.selmero.reader.main.update.PUListener;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.service.BookDownloadService;
import com.selmero.reader.service.PlayerService;
import com.selmero.reader.service.ShellService;
import com.selmero.reader.util.SchemeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.maintab.MainTabs;
import pluginstub.PluginService;
import server.BackendServer;

/**
 * JumpRouter's jumps by type code, route and tab navigation, detail and reader opening
 * behind the purchase and licence checks, the login and bind-tenant pages and the scan result,
 * each from PluginRely as plugins and pages call it, from a screen of the app (a BaseActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class JumpJobsTest {
    /**
     * Backend from TestBackend.use; its data supplies the default tenant and answers the API calls
     * made here.
     */
    private BackendServer server;
    /**
     * Screen that the jumps start from; started activities and pushed fragments are read off its
     * shadow and fragment manager.
     */
    private PhotoActivity host;

    /**
     * Listeners registered through listen, removed after each test by dropListeners.
     */
    private final List<PUListener> listeners = new ArrayList<>();

    /** A page listener of this test, dropped again after it (PUManager keeps the first per tag). */
    private PUListener listen(PUListener listener) {
        // Removes the listener that now holds this tag, so that addMainPager can take the test's
        // own listener.
        PUManager.getInstance().removeMainPager(PUManager.getInstance().listeners.get(listener.getMainTabTag()));
        listeners.add(listener);
        return listener;
    }

    @org.junit.After
    public void dropListeners() {
        // Runs after every test, so that a later test's listen finds no leftover listener for its
        // tag.
        for (PUListener listener : listeners) {
            PUManager.getInstance().removeMainPager(listener);
        }
    }

    @Before
    public void setUp() {
        // The backend and database are prepared before the activity is built, so the host starts
        // on them.
        server = TestBackend.use();
        ShelfTestSupport.freshDatabase();
        host = Robolectric.buildActivity(PhotoActivity.class).setup().get();
    }

    /**
     * Puts an href string in the "href" extra read by the Intent-taking jump overloads.
     */
    private static Intent href(String href) {
        return new Intent().putExtra("href", href);
    }

    /** The url of the page a jump opened: in a new container activity, or on top of the host. */
    private String opened() {
        // Idling first lets any jump work posted to the main looper run before anything is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        // A started activity must be a FragmentContainerActivity, and its "url" extra is the page.
        // If no activity started, the page is looked for on top of the host's fragment stack.
        if (next != null) {
            assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
            return next.getStringExtra("url");
        }
        BaseFragment<?> top = host.getCustomFragmentManager().getTopFragment();
        // Returns null when neither path opened anything; the refusal tests rely on this.
        return top == null ? null : top.getArguments().getString("url");
    }

    private void useTenant() {
        // Converts the backend's default tenant into a Tenant, switches to it and reloads
        // MainTabs, so MainTabs.tabs is filled for the tab test.
        Tenant tenant = JSON.toJavaObject(server.data.defaultTenant(), Tenant.class);
        UserDataManager.getInstance().switchTenant(tenant);
        MainTabs.loadTabs();
    }

    // plugin pages through Router and the plugins stand-in
    @Test
    public void pluginCodesOpenTheirPluginPages() {
        // Each row pairs a type code with the plugin url it must open; every row is jumped with
        // the same href, b1001.
        String[][] cases = {
                {"1", "plugin://meta_bookstore/HeadSlideListFragment"},
                {"4", "plugin://meta_bookstore/ListPagerFragment"},
                {"16", "plugin://meta_bookDetail/BookCommentListFragment"},
                {"20", "plugin://meta_bookDetail/NewBookDetailsFragment"},
                {"107", "plugin://meta_media/AudioBookFragment"},
                {"108", "plugin://meta_media/AudioPlayerFragment"},
                {"1001", "plugin://meta_media/PlayerVideo"},
                {"1002", "plugin://meta_mine/restitution"},
        };
        for (String[] c : cases) {
            PluginRely.jump(Integer.parseInt(c[0]), href("b1001"));
            // The message names the code, so a failure shows which row broke.
            assertEquals("code " + c[0], c[1], opened());
        }
        // reading club (17): the host's list page with the plugin's presenter
        PluginRely.jump("读书会", 17, "/api/front/club/list");
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails the test if code 17 pushed anything other than the host's
        // CommonListFragment.
        com.selmero.reader.ui.fragment.common.CommonListFragment club =
                (com.selmero.reader.ui.fragment.common.CommonListFragment) host.getCustomFragmentManager().getTopFragment();
        assertEquals("读书会", club.getArguments().getString("showTitleText"));
        assertEquals("/api/front/club/list", club.getArguments().getString("path"));
        // The list's presenter must be the plugin's, while the page itself belongs to the host.
        assertTrue(club.getPresenter() instanceof pluginstub.PluginListPresenter);
        // routes built from the href: billboard (2) and category subset (13)
        PluginRely.jump(2, href("/list?rankingId=7"));
        assertEquals("plugin://meta_bookstore/billboard", opened());
        // The rankingId query value in the href, 7, must arrive as the page's id argument.
        assertEquals("7", host.getCustomFragmentManager().getTopFragment().getArguments().getString("id"));
        // For code 13 the third argument is JSON; its id, 5, must arrive as the catId argument
        // below.
        PluginRely.jump("小说", 13, "{\"type\":\"category\",\"id\":\"5\"}");
        assertEquals("plugin://meta_classify/subset", opened());
        assertEquals("5", host.getCustomFragmentManager().getTopFragment().getArguments().getString("catId"));
    }

    // H5 pages
    @Test
    public void h5CodesOpenTheirWebPages() {
        // useTenant runs first; the table's getBaseH5Path call is evaluated only after it.
        useTenant();
        Object[][] cases = {
                {101, UrlManager.MSG_DETAILS}, {104, UrlManager.HELP_DETAILS}, {105, UrlManager.REVIEW_DETAILS},
                {115, UrlManager.APP_DETAILS}, {122, UrlManager.APP_OLC}, {123, UrlManager.APP_VIP},
                {114, UrlManager.getBaseH5Path()}, {106, "https://baike.baidu.com/item/"},
        };
        // Only the start of each opened url is compared, so anything appended after the listed
        // base, such as from the m1 argument, is not checked.
        for (Object[] c : cases) {
            PluginRely.jump("标题", (Integer) c[0], "m1");
            assertTrue("code " + c[0], opened().startsWith((String) c[1]));
        }
        // Code 102 takes a null argument and must open exactly the privacy url.
        PluginRely.jump("隐私政策", 102, null);
        assertEquals(UrlManager.PRIVACY_DETAILS, opened());
    }

    // any other code opens an http href as a web page; a bad href is refused
    @Test
    public void otherCodesOpenAnHttpHrefOrRefuseIt() {
        // Code 6 has no special handling: an http href opens unchanged as a web page.
        PluginRely.jump("页面", 6, "http://127.0.0.1/h5/x");
        assertEquals("http://127.0.0.1/h5/x", opened());
        // A plain route under code 6 is refused with a toast and nothing opens.
        PluginRely.jump("页面", 6, "meta_mine/ps");
        // The toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("配置参数错误!", ShadowToast.getTextOfLatestToast());
        assertNull(opened());
    }

    // dialer, photo page, download enqueue
    @Test
    public void dialerPhotoAndDownloadCodes() {
        // Code 103 only opens the dialer: the number becomes a tel: uri on an ACTION_DIAL intent,
        // with no call placed.
        PluginRely.jump(null, 103, "01012345678");
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01012345678", dial.getDataString());

        // Code 112 starts PhotoActivity for the image url.
        PluginRely.jump(null, 112, "http://127.0.0.1/cover.png");
        Intent photo = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        // Code 110 starts a service, not an activity, so the result is read from the application's
        // shadow. The argument b1001_3 must come through unchanged in the download extra.
        PluginRely.jump(null, 110, "b1001_3");
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("b1001_3", download.getStringExtra("download"));
    }

    // ShellService forwards to the plugin's service; PlayerService while in front
    @Test
    public void shellServiceRunsThePluginServiceAndPlayerServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().putExtra("url", "plugin://meta_media/MediaService").putExtra("bookId", "b1001");
        // Code 111 starts ShellService with the given intent, whose url names the plugin's
        // service.
        PluginRely.jump(111, intent);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShellService.class.getName(), started.getComponent().getClassName());
        // The service is created and given one start command by hand, with start id 1, to run what
        // ShellService does with that intent.
        ServiceController<ShellService> controller = Robolectric.buildService(ShellService.class, started).create().startCommand(0, 1);
        PluginService plugin = (PluginService) controller.get().shellService;
        // The plugin service must be bound to this shell instance and must have received the
        // bookId from the jump intent.
        assertTrue(plugin.host == controller.get());
        assertEquals("b1001", plugin.lastCommand.getStringExtra("bookId"));
        // Destroying the shell must clear the plugin service's host reference.
        controller.destroy();
        assertNull(plugin.host);

        // Code 113 starts PlayerService; this call passes state 3.
        PluginRely.jump(113, new Intent().putExtra("state", 3));
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // image crop to a PNG
    @Test
    public void cropCodeStartsTheCropperForAPng() throws Exception {
        // An empty source file is enough, because the crop screen is only started here, never run.
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.png");
        new FileOutputStream(src).close();
        // aspectRatio "3,4" is given as text. requestCode 9 must come back on the
        // started-for-result record.
        Intent intent = new Intent().setData(Uri.fromFile(src)).putExtra("aspectRatio", "3,4").putExtra("requestCode", 9);
        PluginRely.jump(1000, intent);
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9, crop.requestCode);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        // The output uri is chosen by the jump itself; the test checks only that it ends in .png
        // and that the format name is PNG.
        Uri output = crop.intent.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        assertTrue(output.getPath().endsWith(".png"));
        assertEquals("PNG", crop.intent.getStringExtra("com.yalantis.ucrop.CompressionFormatName"));
        // The X and Y ratio extras must divide to 3 / 4 = 0.75, within 0.001. The default 1 for Y
        // keeps the division defined when that extra is missing.
        assertEquals(0.75f, crop.intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0) / crop.intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 1), 0.001);
    }

    // type 100, the generic API call against the backend
    @Test
    public void apiCallGetsAndPostsAgainstTheBackend() {
        // Each reply stores the callback's code and data; the test waits until three have arrived.
        List<Object[]> replies = new ArrayList<>();
        // The href has the form METHOD:path. The part before the colon picks GET or POST, and the
        // rest is the request path with its query.
        PluginRely.jump(100, href("GET:/api/front/book/detail?bookId=b1001"), (code, v, data) -> replies.add(new Object[]{code, data}));
        PluginRely.jump(100, href("POST:/api/front/book/scan?code=9787000000028"), (code, v, data) -> replies.add(new Object[]{code, data}));
        // Two of the three calls must succeed with code 0 and one must fail with code 1. The
        // counts below do not tie either outcome to a particular call.
        PluginRely.jump(100, href("POST:/api/front/book/scan?code=0"), (code, v, data) -> replies.add(new Object[]{code, data}));
        TestBackend.waitFor(() -> replies.size() == 3);
        for (Object[] r : replies) {
            // Only successful replies are inspected: their data, serialised to JSON, must contain
            // b100.
            if ((Integer) r[0] == 0) {
                assertTrue(JSON.toJSONString(((NetInfo<?>) r[1]).getData()).contains("b100"));
            }
        }
        assertEquals(2, replies.stream().filter(r -> (Integer) r[0] == 0).count());
        assertEquals(1, replies.stream().filter(r -> (Integer) r[0] == 1).count());
        // an href with no suffix after the method, or no colon, is a parameter error
        for (String bad : new String[]{"POST:", "GET"}) {
            // Toasts are reset so that each bad href must produce its own message.
            ShadowToast.reset();
            // A null callback is passed, so the parameter error can only show as a toast.
            PluginRely.jump(100, href(bad), null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("参数异常！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tabPathSwitchesTheHomeTabAndRoutesOpenPluginPages() {
        useTenant();
        List<Object> updates = new ArrayList<>();
        // The listener takes the main_tab tag and records every update it receives; listen first
        // removes any listener already on that tag.
        PUManager.getInstance().addMainPager(listen(new PUListener() {
            public String getMainTabTag() {
                return "main_tab";
            }

            public void update(Object data) {
                updates.add(data);
            }
        }));
        // The second tab's router string, loaded by useTenant, is used as a code-7 route.
        String tab = MainTabs.tabs.get(1).router;
        PluginRely.jump(null, 7, tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest update must be a Bundle whose homePosition is 1, the index of the tab that
        // was jumped to.
        assertEquals(1, ((Bundle) updates.get(updates.size() - 1)).getInt("homePosition"));

        // A code-7 route with a query opens the plugin page, and the query pair from=js becomes a
        // fragment argument.
        PluginRely.jump(null, 7, "meta_mine/ps?from=js");
        assertEquals("plugin://meta_mine/ps", opened());
        assertEquals("js", host.getCustomFragmentManager().getTopFragment().getArguments().getString("from"));
    }

    // a route whose plugin is not installed opens nothing and says so
    @Test
    public void routeWithoutAPluginIsRefused() {
        PluginRely.jump(null, 7, "meta_nothing/page");
        // The refusal toast is posted, so the looper is idled before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("跳转参数配置错误", ShadowToast.getTextOfLatestToast());
        assertNull(opened());
    }

    // a package supports the app's scheme when one of its pages opens it
    @Test
    public void schemeSupportAsksTheNamedPackage() {
        ComponentName page = new ComponentName("com.other.reader", "com.other.reader.Open");
        // Registers another package with one activity that has a VIEW/DEFAULT filter for the app's
        // first scheme.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(SchemeUtil.SCHEME[0]);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(page, filter);
        assertTrue(SchemeUtil.isSupportScheme("com.other.reader"));
        // The same check must answer false for the app's own package name.
        assertFalse(SchemeUtil.isSupportScheme(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void bookDetailOpensThePluginDetailOrTheH5Detail() {
        // A plugin-format book opens the plugin detail page, with bookId and bookType passed as
        // extras.
        PluginRely.openBookDetail("b1001", "1", "示例书", "epub");
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals("plugin://meta_bookDetail/BookDetailFragment", detail.getStringExtra("url"));
        assertEquals("b1001", detail.getStringExtra("bookId"));
        assertEquals("epub", detail.getStringExtra("bookType"));

        // jump 3: the detail from a JSON href
        PluginRely.jump(3, href("{\"bookId\":\"b1002\",\"bookVersion\":\"2\",\"bookType\":\"epub\"}"));
        // Code 3 parses the JSON href; its bookId, b1002, must reach the started detail page.
        assertEquals("b1002", shadowOf(host).getNextStartedActivity().getStringExtra("bookId"));

        // An outer-qq book opens an H5 detail url carrying the bid query instead of the plugin
        // detail page.
        PluginRely.openBookDetail("q1", "1", null, "outer-qq");
        assertTrue(opened().contains("/pages/book/detail?bid=q1"));
    }

    // an H5 book from the shelf opens its H5 reading page
    @Test
    public void h5ShelfBookOpensItsReadingPage() {
        ShelfBook book = new ShelfBook();
        book.setBookId("q2");
        book.setBookType("outer-qq");
        // A null callback is accepted; the outer-qq type alone sends this shelf book to the H5
        // reading url.
        PluginRely.openShelfBook(book, null);
        assertTrue(opened().startsWith(UrlManager.getBaseH5Path() + "/pages/book/otherread?bid=q2"));
    }

    // the settings pages
    @Test
    public void settingsOpenTheMinePluginSettingsPages() {
        // openSettings(true) must start the plugin settings-item page with type 5.
        com.selmero.reader.app.APP.manager.openSettings(true);
        Intent item = shadowOf(host).getNextStartedActivity();
        assertEquals("plugin://meta_mine/SettingItemFragment", item.getStringExtra("url"));
        assertEquals(5, item.getIntExtra("type", 0));

        // Building Settings with extra "Settings" must keep it open and push the plugin
        // SettingFragment on its own fragment stack.
        com.selmero.reader.main.Settings settings = Robolectric.buildActivity(com.selmero.reader.main.Settings.class,
                new Intent().putExtra("extra", "Settings")).setup().get();
        assertFalse(settings.isFinishing());
        assertEquals("plugin://meta_mine/SettingFragment", settings.getCustomFragmentManager().getTopFragment().getArguments().getString("url"));
    }

    // a shelf epub behind the purchase and licence checks
    @Test
    public void shelfBookIsRefusedByTheLicenceCheckAndTheCallerHearsIt() {
        User user = ShelfTestSupport.signIn(server, "reader");
        // With payReader set, opening b1002 must end with callback code 1, a no-licence toast and
        // no started activity.
        user.setPayReader(true);
        ShelfBook book = new ShelfBook();
        book.setBookId("b1002");
        book.setBookVersion("2");
        book.setBookName("示例书二");
        book.setBookType("epub");
        book.setBookSource(0);
        // A one-element array lets the lambda write the code; -1 means the callback has not run
        // yet.
        int[] result = {-1};
        PluginRely.openShelfBook(book, (code, v, data) -> result[0] = code);
        TestBackend.waitFor(() -> result[0] != -1);
        assertEquals(1, result[0]);
        assertEquals("没有阅读授权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    // a pdf for a reader who is not charged opens in the reader
    @Test
    public void shelfPdfOfAFreeReaderOpensTheReader() {
        ShelfTestSupport.signIn(server, "free");
        ShelfBook book = new ShelfBook();
        book.setBookId("b1001");
        book.setBookName("示例书");
        book.setBookType("pdf");
        int[] result = {-1};
        PluginRely.openShelfBook(book, (code, v, data) -> result[0] = code);
        // For this free reader and a pdf, the callback has already run by the time openShelfBook
        // returns, so no wait is needed.
        assertEquals(0, result[0]);
        Intent reader = shadowOf(host).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the book through an OpenReadInfo in the OPEN_INFO extra.
        assertEquals("b1001", ((com.selmero.reader.model.bean.OpenReadInfo) reader.getSerializableExtra("OPEN_INFO")).getBookId());
    }

    // a user who is not signed in is refused before any request
    @Test
    public void shelfBookWithoutAUserIsRefused() {
        ShelfBook book = new ShelfBook();
        book.setBookId("b1001");
        book.setBookType("epub");
        int[] result = {-1};
        PluginRely.openShelfBook(book, (code, v, data) -> result[0] = code);
        // The refusal is posted, so the looper is idled before the code and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, result[0]);
        assertEquals("用户信息失败,重新登录后操作", ShadowToast.getTextOfLatestToast());
    }

    // a book from its fields: detail fetched, then refused by the licence check
    @Test
    public void bookFromItsFieldsIsRefusedByTheLicenceCheck() {
        ShelfTestSupport.signIn(server, "fields");
        // The wait ends when the no-licence toast shows, after the book's detail has been fetched.
        PluginRely.openBook("b1001", "示例书", "epub", null, 0);
        TestBackend.waitFor(() -> "没有阅读授权".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(host).getNextStartedActivity();
        // Any started activity is allowed except ReadActivity.
        assertTrue(next == null || !ReadActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void loginAndBindTenantPagesOpenInTheirOwnScreens() {
        // openLogin(1) must start a container for result with request code 1 and the "login" page
        // tag.
        PluginRely.openLogin(1);
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, login.requestCode);
        assertEquals("plugin://meta_mine/LoginFragment", login.intent.getStringExtra("url"));
        assertEquals("login", login.intent.getStringExtra("pageTag"));
        // Building a container from that same intent shows which fragment class it hosts.
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, login.intent).setup().get();
        assertEquals("pluginstub.PluginPage", page.getCustomFragmentManager().getTopFragment().getClass().getName());

        // openBindTenant(true) must arrive as isShowAuth true on the bind page.
        PluginRely.openBindTenant(true);
        Intent bind = shadowOf(host).getNextStartedActivity();
        assertEquals("plugin://meta_mine/bindTenant", bind.getStringExtra("url"));
        assertTrue(bind.getBooleanExtra("isShowAuth", false));
    }

    // scan result through BaseActivity to ScanBindController and the book-code lookup
    @Test
    public void scannedBookCodeOpensItsDetailAndAnUnknownCodeTheRecommendPage() {
        // openScan must start ScanActivity for result with request code 7777.
        PluginRely.openScan();
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(7777, scan.requestCode);
        // Drains one plain started activity, so the waits below see only what the scan results
        // open.
        shadowOf(host).getNextStartedActivity();

        // Returning RESULT_OK with a known book code in resultStr must lead, after a backend
        // lookup, to the b1001 detail page.
        shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("resultStr", "9787000000011"));
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals("plugin://meta_bookDetail/BookDetailFragment", next[0].getStringExtra("url"));
        assertEquals("b1001", next[0].getStringExtra("bookId"));

        // An unknown code, 0000, must open the recommend page with that code passed along.
        shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("resultStr", "0000"));
        TestBackend.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals("plugin://meta_bookstore/recommend", next[0].getStringExtra("url"));
        assertEquals("0000", next[0].getStringExtra("code"));
    }
}
