package com.selmero.reader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.TestBackend;
import com.selmero.reader.app.APP;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.DaoManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.NetConfig;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.main.MainActivity;
import com.selmero.reader.main.NetSyncHelper;
import com.selmero.reader.main.update.PUListener;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.CommonDialogInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/**
 * Account's calls through the "account" handler thread, fetcher.Account and the
 * ResultHandler, against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** What a listener of Account got back. */
    public static class Reply extends Fetcher.OnFetchFinishListener<NetInfo<?>> {
        public boolean done;
        public boolean ok;
        public int code;
        public String msg;
        public Object extra;
        public String path;

        @Override
        public void showError(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        @Override
        public void showView(NetInfo<?> data, boolean isCache) {
            ok = true;
            code = data.getCode();
            extra = data.getExtra();
            path = data.getPath();
            done = true;
        }

        public Reply await() {
            TestBackend.waitFor(() -> done);
            return this;
        }
    }

    /** What the main tab was last updated with ("none" for null), and how often. */
    public static Object tabUpdate;
    public static int tabUpdates;

    @Before
    public void setUp() {
        prepare();
    }

    /** Fresh account singletons on this test's app, the stand-in in use, an activity in front. */
    public static void prepare() {
        // the singletons outlive a test; each test opens its own app's database
        DaoManager.instance = null;
        UserDataManager.instance = null;
        AccountPermissionManager.instance = null;
        PUManager.instance = null;
        NetState.reset();
        platform("10");
        TestBackend.use();
        // the global handler's message 6 reads the activity in front
        APP.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // an account load ends in the global message 6, which updates the main tab
        tabUpdate = null;
        tabUpdates = 0;
        PUManager.getInstance().addMainPager(new PUListener() {
            @Override
            public String getMainTabTag() {
                return "main_tab";
            }

            @Override
            public void update(Object data) {
                tabUpdate = data == null ? "none" : data;
                tabUpdates++;
            }
        });
    }

    @After
    public void tearDown() {
        APP.setActivity(null);
    }

    public static void platform(String platform) {
        SmallDataManager.getInstance().putString("platform", platform);
        Device.initFundation();
    }

    /** Startup load with no stored user, as the tourist/default login; returns the user. */
    public static User loadTourist() {
        load(null);
        return UserDataManager.getInstance().getCurrentUser();
    }

    /** Startup load (message 1) until the global message 6 has updated the main tab. */
    static void load(Object obj) {
        int before = tabUpdates;
        Account.getInstance().loadAccount(1, obj);
        TestBackend.waitFor(() -> tabUpdates > before);
    }

    public static Reply login(String name, String password) {
        Reply reply = new Reply();
        Account.getInstance().login(name, password, 1, reply);
        return reply.await();
    }

    @Test
    public void startupLoadLogsInTheTouristAndLoadsItsTenant() {
        User user = loadTourist();
        assertTrue(user.isBase());
        assertNotNull(user.getToken());
        assertEquals(user.getToken(), NetConfig.instance().getToken());
        Tenant tenant = UserDataManager.getInstance().getCurrentTenant();
        assertEquals(101001L, tenant.getTenantId().longValue());
        assertEquals("示例图书馆", tenant.getName());
        // the tenant's switches arrive beside it
        long userId = user.getId();
        TestBackend.waitFor(() -> AccountPermissionManager.getInstance().identityType() == 0
                && AccountPermissionManager.getInstance().touristId() == userId);
        // the reader plugin loads its data for the new user
        assertEquals(userId, pluginstub.ReaderPlugin.userId);

        // a second start keeps the stored user
        load(null);
        assertEquals(userId, UserDataManager.getInstance().getCurrentUser().getId());
    }

    // app SDK: the deep link names the user and the tenant
    @Test
    public void appSdkStartLogsInTheUserTheLinkNames() {
        platform("14");
        load(Uri.parse("reader://open?uId=u7&uName=Reader7&tId=101002"));
        assertEquals(101002L, UserDataManager.getInstance().getCurrentTenant().getTenantId().longValue());
        User user = UserDataManager.getInstance().getCurrentUser();
        assertEquals("u7", user.getBorrowAccount());
        assertEquals(101002L, user.getTenantId());
        assertEquals("Reader7", Account.nikeName);
    }

    // no network: a failed start leaves USER_STATE 1; the retry loads and opens home
    @Test
    public void failedLoadIsRetriedAndOpensHome() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        SmallDataManager.getInstance().putString(UrlManager.BACKEND_HOST, "http://127.0.0.1:" + closed);
        load(null);
        assertEquals(1, NetState.USER_STATE);
        assertNull(UserDataManager.getInstance().getCurrentUser());

        TestBackend.use();
        NetSyncHelper.sync();
        TestBackend.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(0, NetState.USER_STATE);
        assertNotNull(UserDataManager.getInstance().getCurrentUser().getToken());
    }

    // a weak password gets the "安全提醒" dialog on the main tab, a strong one none
    @Test
    public void passwordLoginSwitchesUserAndWarnsOfASimplePassword() {
        loadTourist();
        tabUpdate = null;
        Reply reply = login("reader60", "123456");
        assertTrue(reply.ok);
        assertEquals(0, reply.code);
        User user = UserDataManager.getInstance().getCurrentUser();
        assertEquals("reader60", user.getNickName());
        assertFalse(user.isBase());
        TestBackend.waitFor(() -> tabUpdate != null);
        assertEquals("安全提醒", ((CommonDialogInfo) tabUpdate).getTitle());

        tabUpdate = null;
        assertTrue(login("reader60", "Reader#2024x").ok);
        TestBackend.waitFor(() -> tabUpdate != null);
        assertEquals("none", tabUpdate);
    }

    // server error: the stand-in refuses a login without an account name
    @Test
    public void refusedLoginReportsTheServerCodeAndKeepsTheUser() {
        User tourist = loadTourist();
        Reply reply = login(null, "x");
        assertFalse(reply.ok);
        assertEquals(400, reply.code);
        assertEquals("请输入账号", reply.msg);
        assertEquals(1, NetState.USER_STATE);
        assertEquals(tourist.getId(), UserDataManager.getInstance().getCurrentUser().getId());
    }

    // 888 signs the new account in; a register-limited tenant answers 998; a taken account fails
    @Test
    public void registerSignsInOrReportsTheLimit() {
        loadTourist();
        JSONObject json = new JSONObject();
        json.put("grantType", "FRONT_PHONE_REGISTER");
        json.put("phone", "13900000061");
        json.put("password", "x");
        Reply reply = new Reply();
        Account.getInstance().register(json, reply);
        assertTrue(reply.await().ok);
        assertEquals(0, reply.code);
        assertEquals("13900000061", UserDataManager.getInstance().getCurrentUser().getNickName());

        Reply taken = new Reply();
        Account.getInstance().register(json, taken);
        assertFalse(taken.await().ok);
        assertEquals(4001001, taken.code);

        JSONObject limited = new JSONObject();
        limited.put("grantType", "FRONT_PHONE_REGISTER");
        limited.put("phone", "13900000062");
        limited.put("tenantId", "101002");
        Reply limit = new Reply();
        Account.getInstance().register(limited, limit);
        assertTrue(limit.await().ok);
        assertEquals(998, limit.code);
        assertEquals(5, ((com.selmero.reader.data.action.JsonObject) limit.extra).get("registerLimit"));
    }

    // binding a tenant by its code moves the user there
    @Test
    public void bindTenantLoginMovesTheUserToTheTenant() {
        loadTourist();
        login("reader62", "Reader#2024x");
        JSONObject json = new JSONObject();
        json.put("userId", String.valueOf(UserDataManager.getInstance().getUserId()));
        json.put("code", "T101002");
        Reply reply = new Reply();
        Account.getInstance().bindTenantLogin(json, reply);
        assertTrue(reply.await().ok);
        TestBackend.waitFor(() -> UserDataManager.getInstance().getCurrentTenant().getTenantId() == 101002L);
        assertEquals(101002L, UserDataManager.getInstance().getCurrentUser().getTenantId());
        assertEquals("101002", NetConfig.instance().getTenantId());
    }

    // on a phone, logout falls back to the tourist and turns teen mode off
    @Test
    public void logoutFallsBackToTheTourist() {
        loadTourist();
        login("reader63", "Reader#2024x");
        com.selmero.reader.global.rely.PluginRely.setTeenMode(true);
        Reply reply = new Reply();
        Account.getInstance().logOut(reply);
        assertTrue(reply.await().ok);
        assertTrue(UserDataManager.getInstance().getCurrentUser().isBase());
        assertFalse(com.selmero.reader.global.rely.PluginRely.isTeenMode());
    }

    // on a big screen, logout wipes the stores and keys, and the result restarts the app
    @Test
    public void bigScreenLogoutWipesEverything() throws Exception {
        loadTourist();
        login("reader63b", "Reader#2024x");
        platform("80");
        SmallDataManager.getInstance().putString("sso", "1");
        Account.getInstance().logOut(new Reply());
        account.ResultHandler results = Account.getInstance().handler.resultHandler;
        long end = System.currentTimeMillis() + 10_000;
        // the restart (which ends the process) is left unhandled in the main queue
        while (!results.hasMessages(4) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(results.hasMessages(4));
        results.removeMessages(4);
        assertNull(UserDataManager.getInstance().getCurrentUser());
        assertNull(UserDataManager.getInstance().getCurrentTenant());
        assertEquals("", SmallDataManager.getInstance().getString("sso", ""));
    }

    // switching the tenant; when the server can't give it, a stored tenant of that id is used
    @Test
    public void switchTenantFallsBackToTheStoredTenant() {
        loadTourist();
        Tenant school = new Tenant();
        school.setTenantId(101002L);
        Reply reply = new Reply();
        Account.getInstance().switchTenant(school, reply);
        assertTrue(reply.await().ok);
        assertEquals("示例学校", UserDataManager.getInstance().getCurrentTenant().getName());
        assertEquals("101002", NetConfig.instance().getTenantId());

        Tenant stored = new Tenant();
        stored.setTenantId(909L);
        stored.setName("离线机构");
        UserDataManager.getInstance().tenantDao.insertOrReplace(stored);
        Tenant offline = new Tenant();
        offline.setTenantId(909L);
        Reply fallback = new Reply();
        Account.getInstance().switchTenant(offline, fallback);
        assertTrue(fallback.await().ok);
        assertEquals("离线机构", UserDataManager.getInstance().getCurrentTenant().getName());
        assertEquals("909", NetConfig.instance().getTenantId());

        Tenant unknown = new Tenant();
        unknown.setTenantId(808L);
        Reply refused = new Reply();
        Account.getInstance().switchTenant(unknown, refused);
        assertFalse(refused.await().ok);
        assertEquals(4004, refused.code);
    }

    // a WeChat login without a bound phone answers 999 with the authId to verify
    @Test
    public void wechatLoginAsksToVerifyThePhone() {
        loadTourist();
        Reply reply = new Reply();
        Account.getInstance().wxLoginAccount("wxapp", "code65", reply);
        assertTrue(reply.await().ok);
        assertEquals(999, reply.code);
        assertEquals("wx_code65", reply.extra);
        assertTrue(UserDataManager.getInstance().getCurrentUser().isBase());
    }

    // a CARSI login signs the user in at the named tenant
    @Test
    public void carsiLoginSignsInAtTheTenant() {
        loadTourist();
        Reply reply = new Reply();
        Account.getInstance().carsiLoginAccount("stu66", "101002", reply);
        assertTrue(reply.await().ok);
        assertEquals(0, reply.code);
        TestBackend.waitFor(() -> UserDataManager.getInstance().getCurrentTenant().getTenantId() == 101002L);
        assertEquals("stu66", UserDataManager.getInstance().getCurrentUser().getNickName());
    }
}
