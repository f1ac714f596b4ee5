/*
 * Calls JsBridge methods on a separate thread, as a page would, and then inspects what they did to
 * the page, its activity, the custom fragment manager, toasts, dialogs and PUManager listeners.
 * setUp opens a page at a loopback URL through WebPageJobsTest.open and takes the bridge the web
 * view registered under MetaWebView.JS_INTERFACE_NAME. Several tests check that nothing has
 * changed right after js() and that the change shows only after idle(), so those bridge calls hand
 * their work to the main looper. Listeners added to the PUManager singleton are recorded so that
 * the After method removes them again.
 */
package web.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.ShelfTestSupport;
import com.selmero.reader.TestBackend;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.main.update.PUListener;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.web.view.MetaWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.webpage.WebPageJobsTest;
import server.BackendServer;

/**
 * The bridge object the web page registers with addJavascriptInterface, called the way
 * a page calls it: on a thread of its own (the JavaBridge thread), not the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeJobsTest {
    private BackendServer server;
    private WebPageJobsTest.Page page;
    private JsBridge bridge;

    /**
     * PUManager is a singleton, so a listener left registered here would still receive updates in
     * later tests.
     */
    private final List<PUListener> listeners = new ArrayList<>();

    /** A page listener of this test, dropped again after it (PUManager keeps the first per tag). */
    private PUListener listen(PUListener listener) {
        // Drops whatever listener PUManager already holds under the same tag, so that this test's
        // listener is the one kept.
        PUManager.getInstance().removeMainPager(PUManager.getInstance().listeners.get(listener.getMainTabTag()));
        listeners.add(listener);
        return listener;
    }

    /**
     * Runs after each test, removing every listener listen() recorded.
     */
    @org.junit.After
    public void dropListeners() {
        for (PUListener listener : listeners) {
            PUManager.getInstance().removeMainPager(listener);
        }
    }

    @Before
    public void setUp() {
        server = TestBackend.use();
        ShelfTestSupport.freshDatabase();
        page = WebPageJobsTest.open("http://127.0.0.1/h5/js", "js", new Intent());
        bridge = (JsBridge) page.web().getJavascriptInterface(MetaWebView.JS_INTERFACE_NAME);
    }

    /** Runs a page's call on a JavaBridge thread, then lets the main thread catch up. */
    private void js(Runnable call) {
        // join waits for the call to return, so values it wrote into the one-element arrays can be
        // read afterwards. Work it posted to the main looper stays queued until idle().
        Thread thread = new Thread(call, "JavaBridge");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupt while waiting is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    private void idle() {
        // Moves the main looper's clock one second ahead and runs every task due by then, posted
        // and short-delayed ones alike.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void userSignCarriesTheCurrentUserAndTenant() {
        User user = ShelfTestSupport.signIn(server, "js");
        JSONObject t = server.data.defaultTenant();
        Tenant tenant = new Tenant();
        tenant.setTenantId(t.getLong("tenantId"));
        tenant.setName(t.getString("name"));
        tenant.setCipher("c1");
        // Switching the tenant is what puts its id, name and cipher into the sign.
        UserDataManager.getInstance().switchTenant(tenant);

        String[] sign = new String[1];
        js(() -> sign[0] = bridge.getUserSign());
        JSONObject json = JSON.parseObject(sign[0]);
        assertEquals(user.getToken(), json.getString("token"));
        assertEquals(String.valueOf(user.getId()), json.getString("userId"));
        // This key is "TenantId" with a capital T, unlike the other keys.
        assertEquals(t.getLongValue("tenantId"), json.getLongValue("TenantId"));
        assertEquals("示例图书馆", json.getString("tenantName"));
        assertEquals("c1", json.getString("cipher"));
        // The platform comes back as the fixed string "10".
        assertEquals("10", json.getString("platform"));
    }

    @Test
    public void clipboardKeepsWhatThePageCopies() {
        String[] text = new String[1];
        js(() -> {
            bridge.setClipboardText("书号 b1001");
            text[0] = bridge.getClipboardText();
        });
        assertEquals("书号 b1001", text[0]);
    }

    @Test
    public void navigationOpensRouteAndDetailAndReloadsOnReturn() {
        js(() -> bridge.gotoRouter("meta_mine/ps"));
        idle();
        BaseFragment<?> top = page.activity.getCustomFragmentManager().getTopFragment();
        assertEquals("plugin://meta_mine/ps", top.getArguments().getString("url"));

        js(() -> bridge.openBookDetail("b1001", "1", "示例书"));
        idle();
        // Book detail starts a new activity rather than pushing a fragment; the id, version and
        // name travel as extras.
        Intent detail = shadowOf(page.activity).getNextStartedActivity();
        Bundle args = detail.getExtras();
        assertEquals("plugin://meta_bookDetail/BookDetailFragment", args.getString("url"));
        assertEquals("b1001", args.getString("bookId"));
        assertEquals("1", args.getString("bookVersion"));
        assertEquals("示例书", args.getString("bookName"));
        // back on the page, it runs its loadDetail()
        assertTrue(page.fragment.pendingJsCall);
        // onResume is called directly to act out the return to the page, which then runs its
        // pending loadDetail() call.
        page.fragment.onResume();
        assertEquals("javascript:loadDetail()", page.web().getLastLoadedUrl());

        // back to the top: the web view is used on the main thread only
        js(() -> bridge.do_top());
        // Right after the call the last URL is unchanged, so the scroll has not run on the calling
        // thread.
        assertEquals("javascript:loadDetail()", page.web().getLastLoadedUrl());
        idle();
        assertEquals("javascript:scroll(0, 0)", page.web().getLastLoadedUrl());
    }

    // init hands the page its parameters, in the page that is showing
    @Test
    public void initRunsGetParamInThePage() {
        js(() -> bridge.init());
        idle();
        // The page gets Device.getUrlParam() quoted as the single argument of getParam.
        assertEquals("javascript:getParam('" + com.selmero.reader.util.Device.getUrlParam() + "')",
                page.web().getLastLoadedUrl());
    }

    // finish with a result, on the main thread
    @Test
    public void finishClosesThePageWithItsResultOnTheMainThread() {
        js(() -> bridge.finish("已还书"));
        // nothing of the page is touched on the JavaBridge thread
        assertEquals(Activity.RESULT_CANCELED, page.fragment.getResultCode());
        assertFalse(page.activity.isFinishing());
        idle();
        assertTrue(page.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page.activity).getResultCode());
        assertEquals("已还书", shadowOf(page.activity).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void tabRefreshReachesStoreAndShelfPages() {
        List<String> updates = new ArrayList<>();
        for (String tag : new String[]{"meta_bookstore", "meta_bookshelf"}) {
            PUManager.getInstance().addMainPager(listen(new PUListener() {
                public String getMainTabTag() {
                    return tag;
                }

                public void update(Object data) {
                    // Records tag and Bundle type, or the data itself when it is not a Bundle, so
                    // null prints as "null".
                    updates.add(tag + ":" + (data instanceof Bundle ? ((Bundle) data).getInt("type") : data));
                }
            }));
        }
        js(() -> {
            bridge.updateStore();
            bridge.updateShelf();
        });
        idle();
        // Store gets null data, shelf gets a Bundle with type 2, in that order.
        assertEquals("[meta_bookstore:null, meta_bookshelf:2]", updates.toString());
    }

    @Test
    public void gestureSwitchTakesTheJsonThePageSends() {
        js(() -> bridge.setEnableGesture("{\"isenable\":false}"));
        // No idle() here: the gesture flag changes on the calling thread itself. Both entry points
        // read the same "isenable" field.
        assertFalse(page.activity.gestureEnabled);
        js(() -> bridge.guestureLayoutScreen("{\"isenable\":true}"));
        assertTrue(page.activity.gestureEnabled);
    }

    @Test
    public void printReportsItsStatusToThePage() {
        js(() -> bridge.printImage("/sdcard/a.png"));
        idle();
        // The status reaches the page as a YuanJSPrintStatus call with the string '0'.
        assertEquals("javascript:YuanJSPrintStatus('0')", page.web().getLastLoadedUrl());
    }

    @Test
    public void shareShowsTheSheetOrRefusesWithoutShareData() {
        js(() -> bridge.shareNative("{\"share\":{\"shareTitle\":\"t\",\"desc\":\"d\",\"imgUrl\":\"i\",\"url\":\"http://s/u\"}}"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareOrMoreDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Without a "share" object no dialog is built and a toast reports the bad parameters
        // instead.
        js(() -> bridge.shareNative("{}"));
        idle();
        assertEquals("分享参数异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAuthorizationAnswersThatWeChatIsNotAvailable() {
        js(() -> bridge.sdkAuthorization("wx"));
        idle();
        assertEquals("微信不可用", ShadowToast.getTextOfLatestToast());
        // No authorizationResult call reaches the page when WeChat is unavailable.
        assertFalse(page.web().getLastLoadedUrl().startsWith("javascript:authorizationResult"));
    }

    @Test
    public void carsiResultClosesThePageWithCode222() {
        js(() -> bridge.updateCarsiParams("{\"carsi\":\"abc\"}"));
        assertEquals(Activity.RESULT_CANCELED, page.fragment.getResultCode());
        assertFalse(page.activity.isFinishing());
        idle();
        assertTrue(page.activity.isFinishing());
        // Same deferred pattern as finish, but with result code 222 and the raw JSON in the "data"
        // extra.
        assertEquals(222, shadowOf(page.activity).getResultCode());
        assertEquals("{\"carsi\":\"abc\"}", shadowOf(page.activity).getResultIntent().getStringExtra("data"));
    }
}
