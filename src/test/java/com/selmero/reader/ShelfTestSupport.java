package com.selmero.reader;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.DaoManager;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.ReaderTimeOrProgressManager;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.NetConfig;

import server.BackendServer;

/** Test helper for the shelf and reading-data tests: a fresh database and a signed-in user. */
public final class ShelfTestSupport {
    private ShelfTestSupport() {
    }

    /** Drops the data singletons, so they open this test's database. */
    public static void freshDatabase() {
        DaoManager.instance = null;
        UserDataManager.instance = null;
        ShelfDataManager.instance = null;
        InnerDataManager.instance = null;
        ReaderDataManager.instance = null;
        ReaderTimeOrProgressManager.instance = null;
    }

    /** A new account on the stand-in, stored as the app's current user with its token. */
    public static User signIn(BackendServer server, String name) {
        JSONObject fields = new JSONObject();
        fields.put("nickName", name);
        fields.put("tenantId", server.data.defaultTenant().getLongValue("tenantId"));
        JSONObject account = server.store.signIn(server.store.account(name + System.nanoTime(), fields), server.data);
        User user = new User();
        user.setId(account.getLongValue("id"));
        user.setTenantId(account.getLongValue("tenantId"));
        user.setToken(account.getString("token"));
        user.setAppId(account.getString("appId"));
        UserDataManager.getInstance().setCurrentUser(user);
        NetConfig.instance().init(user);
        return user;
    }
}
