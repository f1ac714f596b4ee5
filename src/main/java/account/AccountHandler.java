/*
 * Runs account work on a background looper. handleMessage copies each message into currentMessage
 * and dispatches on its what code to the login, logout, refresh, tenant or user-state handlers,
 * which start fetches whose userListener and tenantListener callbacks carry the flow on. A user
 * fetch that is neither a code 6 message with status 1 nor status 3 makes that user current and
 * then requests the tenant config. The tenant step is what posts the final 888 or error. Results
 * go through sendResult and postResult, which tag an AccountRequest with currentMessage.what and
 * pass it to resultHandler, so each result carries the code of the last message handled.
 */
package account;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.account.Account;
import com.selmero.reader.account.NetState;
import com.selmero.reader.app.APP;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.DownloadBookManager;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.key.KEY;
import com.selmero.reader.fetcher.Config;
import com.selmero.reader.font.FontManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.NetConfig;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.NetUtil;

/**
 * 账号消息处理，在独立的 "account" 线程中执行，结果交给 ResultHandler 在主线程分发
 */
public class AccountHandler extends Handler {

    /**
     * Holds a copy of the message being handled. The listener callbacks and postResult read its
     * what and obj later, and each new message overwrites it.
     */
    public Message currentMessage = new Message();
    /**
     * Every postResult call sends through this handler, which runs on the main looper.
     */
    public final ResultHandler resultHandler = new ResultHandler();

    public AccountHandler(Looper looper) {
        super(looper);
    }

    /**
     * Each call starts another thread named "account". getLooper blocks until that thread's looper
     * is ready.
     */
    public static AccountHandler create() {
        HandlerThread thread = new HandlerThread("account");
        thread.start();
        return new AccountHandler(thread.getLooper());
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        // A copy is kept because the framework recycles the message after dispatch, while the
        // callbacks still need its what and obj.
        currentMessage.copyFrom(message);
        Logger.I("测试刷新消息", "1类型="+message.what+"，内容"+currentMessage.toString());
        // Codes outside 1 to 7 are ignored and produce no result.
        switch (message.what) {
            case 1:
                handleRefreshRequest(message.obj);
                break;
            case 2:
                handleUserState(message.obj);
                break;
            case 3:
                handleLogin();
                break;
            case 4:
                handleLogout();
                break;
            case 5:
                handleTenantRequest();
                break;
            case 6:
                handleWxLogin();
                break;
            case 7:
                handleCarsiLogin();
                break;
        }

    }

    /**
     * Resumes whichever stage is marked 1. The user stage takes precedence, and the tenant stage
     * is retried only when the user stage is not pending. With neither set, nothing runs and no
     * result is sent.
     */
    public final void handleUserState(Object extra) {
        if (NetState.USER_STATE == 1) {
            Logger.I("测试刷新消息", "状态进入刷新User数据");
            refreshUser(extra);
            return;
        }
        if (NetState.TAB_STATE == 1) {
            Logger.I("测试刷新消息", "状态进入刷新机构数据");
            User user = UserDataManager.getInstance().getCurrentUser();
            // Needs a current user, since its id and tenant id drive the tenant refresh.
            refreshTenant(user.getId(), user.getTenantId());
        }

    }

    /**
     * The typeface request starts after refreshUser returns, whatever the user outcome.
     */
    public final void handleRefreshRequest(Object extra) {
        refreshUser(extra);
        initTypeface();
    }

    public final void handleLogin() {
        // The sub-type travels in the request code and is then reset to 0. A failure later writes
        // its own code, and a success leaves 0.
        AccountRequest getter = (AccountRequest) currentMessage.obj;
        int type = getter.getCode();
        getter.setCode(0);
        // Any sub-type other than 1, 2 or 3 starts no request, so no result is ever posted for it.
        if (type == 1) {//普通登录
            com.selmero.reader.fetcher.Account.login(true, getter.getString("name"), getter.getString("ps"), null, getter.getInt("type"), userListener);
        } else if (type == 2) {//注册登录
            com.selmero.reader.fetcher.Account.registerUser((JSONObject) getter.getValue("json"), userListener);
        } else if (type == 3) {
            JSONObject object = (JSONObject) getter.getValue("json");
            com.selmero.reader.fetcher.Account.requestBindLogin(object.getString("userId"), null, 0.0, 0.0, object.getString("code"), userListener);
        }
    }

    public final void handleCarsiLogin() {
        AccountRequest getter = (AccountRequest) currentMessage.obj;
        // The carsi value and tenant id go in the two credential slots with login type 6. The
        // outcome arrives through userListener.
        com.selmero.reader.fetcher.Account.login(true, getter.getString("carsi"), getter.getString("tenantId"), null, 6, userListener);
    }

    public final void handleWxLogin() {
        AccountRequest getter = (AccountRequest) currentMessage.obj;
        // Because this message has code 6, onUserSuccess answers with 999 and the auth id instead
        // of switching user when the returned status is 1.
        com.selmero.reader.fetcher.Account.login(true, getter.getString("wxAppId"), getter.getString("code"), null, 4, userListener);
    }


    public final void handleLogout() {
        // On big screen, every user, shelf, download, reader, permission and tenant record is
        // dropped along with four stored keys, and 888 is reported at once without any fetch.
        if (PluginRely.isBigScreen()) {
            NetState.reset();
            NetConfig.instance().clear();
            UserDataManager.getInstance().removeRes();
            ShelfDataManager.getInstance().removeALLRes();
            DownloadBookManager.getInstance().removeALLRes();
            ReaderDataManager.getInstance().removeALLRes();
            UserDataManager.getInstance().removeUser();
            AccountPermissionManager.getInstance().removePermission();
            UserDataManager.getInstance().removeCurrentTenant();
            SmallDataManager.getInstance().remove(KEY.CURRENT_USER);
            SmallDataManager.getInstance().remove(KEY.INNER_UPDATE_STATE);
            SmallDataManager.getInstance().remove(KEY.SCREENSAVER_OPEN);
            SmallDataManager.getInstance().remove(KEY.SCREENSAVER_LOCAL_UPDATE);
            sendResult(888, null);
            return;
        }
        long touristId = AccountPermissionManager.getInstance().touristId();
        // A touristId of -1 sends the lookup to getTourist instead of query_id. In both branches a
        // missing user falls through to loginDefault.
        if (touristId != -1) {
            User user = UserDataManager.getInstance().query_id(touristId);
            if (user != null) {
                switchUser(user);
                // The user stage is marked done before the tenant refresh, which sends the result
                // that ends the logout.
                NetState.USER_STATE = 0;
                refreshTenant(user.getId(), user.getTenantId());
                return;
            }
        } else {
            User user = UserDataManager.getInstance().getTourist();
            if (user != null) {
                switchUser(user);
                NetState.USER_STATE = 0;
                refreshTenant(user.getId(), user.getTenantId());
                return;
            }
        }
        loginDefault(null);
    }

    public final void handleTenantRequest() {
        AccountRequest getter = (AccountRequest) currentMessage.obj;
        // Passes callback true. onTenantFailed checks for code 5 so it can fall back to a locally
        // stored tenant.
        requestTenant(true, (Tenant) getter.getBean("tenant"));
    }

    public final void refreshUser(Object object) {
        // In the SDK case the cached user is kept only if its tenant id and borrow account match
        // the tId and uId query parameters. Otherwise the app gets a null URL and a login built
        // from the Uri runs.
        if (PluginRely.isAppSdk() && object instanceof Uri) {
            Uri uri = (Uri) object;
            Account.nikeName = uri.getQueryParameter("uName");
            User currentUser = UserDataManager.getInstance().getCurrentUser();
            // tId is compared as text, e.g. tenant id 12 matches "12". The borrow account must be
            // non-null here.
            if (currentUser != null && String.valueOf(currentUser.getTenantId()).equals(uri.getQueryParameter("tId")) && currentUser.getBorrowAccount().equals(uri.getQueryParameter("uId"))) {
                NetState.USER_STATE = 0;
                NetConfig.instance().init(currentUser);
                Logger.I("测试刷新消息", "启动进入刷新");
                BuryingPointAPI.registerSuperPropertiesUser(String.valueOf(currentUser.getId()));
                refreshTenant(currentUser.getId(), currentUser.getTenantId());
            } else {
                postToApp(null);
                loginDefault(object);
            }

        } else {
            User currentUser = UserDataManager.getInstance().getCurrentUser();
            // A missing or base user leads to the default login, the same as a mismatch in the SDK
            // branch.
            if (currentUser != null && !currentUser.isBase()) {
                NetState.USER_STATE = 0;
                NetConfig.instance().init(currentUser);
                Logger.I("测试刷新消息", "启动进入刷新");
                // Temporary data is cleared only in this non-SDK path.
                clearTempData();
                BuryingPointAPI.registerSuperPropertiesUser(String.valueOf(currentUser.getId()));
                refreshTenant(currentUser.getId(), currentUser.getTenantId());
                return;
            }
            postToApp(null);
            loginDefault(object);
        }
    }

    public final void clearTempData() {
        // When temp data is enabled, empties the user's shelf, puts the built-in books back and
        // deletes reader data.
        if (PluginRely.isTempData()) {
            ShelfDataManager.getInstance().deleteUserBookShelf();
            InnerDataManager.getInstance().innerBookToShelf();
            ReaderDataManager.getInstance().deleteData();
        }
    }

    public final boolean isWxLoginMessage() {
        Message message = currentMessage;
        // Lets onUserSuccess tell whether the response belongs to a code 6 message.
        return message != null && message.what == 6;

    }

    public static void initTypeface() {
        FontManager.requestTypeface();
    }

    /**
     * switchUser calls this after NetConfig and the current user are set, so these requests run
     * with the new user in place.
     */
    public static void loadConfig() {
        Config.requestReadConfig();
        Router.loadReaderData();
    }



    public final void loginDefault(Object extra) {
        // With an SDK Uri, logs in with the uId, uName and tId query values using type 5. Any
        // other extra, including null, gets the type 2 login with no credentials.
        if (PluginRely.isAppSdk() && extra instanceof Uri) {
            Uri uri = (Uri) extra;
            com.selmero.reader.fetcher.Account.login(true, uri.getQueryParameter("uId"), uri.getQueryParameter("uName"), uri.getQueryParameter("tId"), 5, userListener);
        } else
            com.selmero.reader.fetcher.Account.login(true, null, null, null, 2, userListener);
    }

    //用户信息成功
    public final void onUserSuccess(@NonNull User user, boolean isCached) {
        // Status 1 stops with 999 and the auth id, but only for code 6 messages. Status 3 stores
        // the register limit and posts 998 with the user. Every other case makes the user active
        // and moves on to the tenant step.
        int status = user.getStatus();
        if (isWxLoginMessage() && status == 1) {//需要验证
            postResult(999, null, user.getAuthId());
        } else if (status == 3) {//注册受限，更新当前机构的注册限制
            UserDataManager.getInstance().updateCurrentTenantRegisterLimit(user.getRegisterLimit());
            postResult(998, null, user);
        } else {
            switchUser(user);
            // A cached response leaves USER_STATE at 1, so a later handleUserState fetches the
            // user again.
            NetState.USER_STATE = isCached ? (byte) 1 : 0;
            refreshTenant(user.getId(), user.getTenantId());
        }

    }

    public final void switchUser(@NonNull User user) {
        // The old network identity and resources are cleared before the new user is stored.
        // NetConfig and the current user must be set before loadConfig and the built-in books run,
        // so those act on the new user.
        NetState.reset();
        NetConfig.instance().clear();//请求标识
        UserDataManager.getInstance().removeRes();//移除当前用户
        ShelfDataManager.getInstance().removeALLRes();//清除书架
        DownloadBookManager.getInstance().removeALLRes();//移除下载内容
        ReaderDataManager.getInstance().removeALLRes();//移除缓存
        // The stored user record is kept only when the tourist flag holds and the current user is
        // not base.
        if (!AccountPermissionManager.getInstance().isTourist() || UserDataManager.getInstance().isBase())//没有游客象限或者是默认用户，直接移除用户
            UserDataManager.getInstance().removeUser();
        NetConfig.instance().init(user);//设置标识
        UserDataManager.getInstance().setCurrentUser(user);//保存当前用户
        loadConfig();
        InnerDataManager.getInstance().innerBookToShelf();//把内置书放进书架
        BuryingPointAPI.registerSuperPropertiesUser(String.valueOf(user.getId()));
    }

    //用户信息失败
    public final void onUserFailed(int error, String message) {
        // Marks the user stage pending so that handleUserState retries it.
        NetState.USER_STATE = 1;
        sendResult(error, message);
    }

    public final Fetcher.OnFetchFinishListener<NetInfo<User>> userListener = new Fetcher.OnFetchFinishListener<NetInfo<User>>() {
        @Override
        public void showError(int state, String message) {
            onUserFailed(state, message);
        }

        @Override
        public void showView(NetInfo<User> data, boolean isCached) {
            onUserSuccess(data.getData(), isCached);
        }
    };

    //刷新机构配置
    public final void refreshTenant(long userId, long tenantId) {
        // With a stored tenant, the app gets its start URL at once, or null when the network is
        // invalid. Without one, a bare Tenant holding only the id is requested.
        Tenant tenant = UserDataManager.getInstance().getCurrentTenant(tenantId);
        if (tenant != null) {
            postToApp(!NetUtil.isNetInvalid() ? tenant.getStartUrl() : null);
        } else {
            postToApp(null);
            tenant = new Tenant();
            tenant.setTenantId(tenantId);
        }
        Logger.I("测试刷新消息", "机构网络请求");
        requestTenant(false, tenant);
    }

    //更新机构请求
    public final void requestTenant(boolean callback, @NonNull Tenant tenant) {
        Logger.I("测试刷新消息", "机构网络请求");
        // handleTenantRequest passes callback true and refreshTenant passes false. Permissions and
        // the privacy config are refreshed for the current user and this tenant id right after the
        // fetch is started.
        com.selmero.reader.fetcher.Account.requestTenantConfig(callback, tenant, tenantListener);
        AccountPermissionManager.getInstance().updateNetPermission(UserDataManager.getInstance().getUserId(), tenant.getTenantId());
        Config.requestPrivacyConfig();
    }

    public final void postToApp(String url) {
        // Sends message 7 to APP with the URL, which may be null.
        APP.sendMessage(7, url);
    }

    //机构配置失败
    public final void onTenantFailed(int error, String message) {
        Logger.E("测试刷新消息", "机构网络失败");
        // For an explicit tenant request (code 5), a tenant already stored under the same id is
        // used as if the fetch had succeeded: TAB_STATE is cleared and 888 is reported. If none is
        // stored, the error is passed on.
        if (currentMessage.what == 5) {
            AccountRequest getter = (AccountRequest) currentMessage.obj;
            Tenant nTenant = (Tenant) getter.getBean("tenant");
            Tenant tenant = UserDataManager.getInstance().findByTenantId(nTenant.getTenantId());
            if (tenant != null) {
                NetState.TAB_STATE = 0;
                switchTenantData(nTenant, tenant);//更新机构数据
                NetConfig.instance().switchTenant(tenant.getTenantId());
                sendResult(888, null);
            } else {
                sendResult(error, message);
            }

        } else {
            // For the login and refresh flows, TAB_STATE 1 leaves the tenant stage for
            // handleUserState to retry.
            NetState.TAB_STATE = 1;//机构没有加载
            sendResult(error, message);
        }
    }

    //机构配置成功
    public final void onTenantSuccess(Tenant rTenant, Tenant tenant, boolean isCached) {
        Logger.I("测试刷新消息", "机构网络成功");
        // A cached response keeps TAB_STATE at 1, so the tenant is fetched again later.
        NetState.TAB_STATE = isCached ? (byte) 1 : 0;
        switchTenantData(rTenant, tenant);//更新机构数据
        // Tenant data and NetConfig are switched before 888 is posted, so receivers see the new
        // tenant.
        NetConfig.instance().switchTenant(tenant.getTenantId());
        sendResult(888, null);
        BuryingPointAPI.registerSuperPropertiesTent(String.valueOf(rTenant.getTenantId()));
    }

    public final Fetcher.OnFetchFinishListener<NetInfo<Tenant>> tenantListener = new Fetcher.OnFetchFinishListener<NetInfo<Tenant>>() {
        @Override
        public void showError(int state, String message) {
            onTenantFailed(state, message);
        }

        @Override
        public void showView(NetInfo<Tenant> data, boolean isCached) {
            // extra becomes rTenant, whose id switchTenantData compares with the current tenant,
            // and data becomes the config to store.
            onTenantSuccess((Tenant) data.getExtra(), data.getData(), isCached);
        }
    };

    //切换到新的机构数据，机构与当前用户不一致时先清除旧机构
    public final void switchTenantData(Tenant rTenant, Tenant tenant) {
        Tenant cTenant = UserDataManager.getInstance().getCurrentTenant();
        // Requires a current user.
        long userTenantId = UserDataManager.getInstance().getCurrentUser().getTenantId();
        // A stored current tenant that differs from the user's tenant is dropped with its
        // permissions first. For example, user tenant 5 with stored tenant 7 removes 7 and stores
        // the new config.
        if (cTenant != null && userTenantId != cTenant.getTenantId().longValue()) {
            AccountPermissionManager.getInstance().removePermission(UserDataManager.getInstance().getCurrentUser().getId(), cTenant.getTenantId().longValue());
            UserDataManager.getInstance().removeCurrentTenant();
            cTenant = null;
        }
        // When the current tenant has rTenant's id, only its config is synced and refreshed.
        // Otherwise the config is stored under rTenant, which becomes current.
        if (cTenant != null && cTenant.getTenantId().equals(rTenant.getTenantId())) {
            UserDataManager.getInstance().syncCurrentTenantConfig(tenant);
            UserDataManager.getInstance().updateCurrentTenantFromUser(null);
            return;
        }
        UserDataManager.getInstance().syncTenantConfigTenant(rTenant, tenant);//对于第一次直接存入机构配置
        UserDataManager.getInstance().switchTenant(rTenant);
    }

    public final void sendResult(int error, String message) {
        postResult(error, message, null);
    }

    public final void postResult(int error, String message, Object extra) {
        Logger.I("测试刷新消息", "3类型="+currentMessage.toString());
        Message msg = resultHandler.obtainMessage();
        // The result is labelled with the code of the message held now.
        msg.what = currentMessage.what;
        Object object = currentMessage.obj;
        AccountRequest getter;
        // The caller's AccountRequest is reused so its listener travels back. Any other obj, such
        // as a Uri on code 1, gets a fresh request.
        if (object instanceof AccountRequest) {
            getter = (AccountRequest) object;
        } else
            getter = new AccountRequest(null);
        switch (error) {
            // 888 is a plain success. 998 and 999 are successes that carry their code and payload.
            // Any other value is a failure code.
            case 888:
                getter.setSuccess(true);
                break;
            case 998://注册受限
                getter.setSuccess(true);
                getter.setCode(error);
                getter.setMessage(message);
                // 998 requires extra to be the User, and 999 requires a String auth id.
                User user = (User) extra;
                getter.putInt("registerLimit", user.getRegisterLimit());
                getter.putLong("userId", user.getId());
                break;
            case 999://需要验证
                getter.setSuccess(true);
                getter.setCode(error);
                getter.setMessage(message);
                getter.putString("authId", (String) extra);
                break;
            default:
                getter.setSuccess(false);
                getter.setCode(error);
                getter.setMessage(message);
                break;
        }
        msg.obj = getter;
        resultHandler.sendMessage(msg);

    }
}
