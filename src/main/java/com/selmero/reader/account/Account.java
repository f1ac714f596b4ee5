/*
 * Sends every account operation through one AccountHandler owned by a single eagerly created
 * instance. Each public method packs its inputs and the caller's completion listener into an
 * AccountRequest, then sends it as a Message whose what code picks the action. Login, register and
 * tenant binding share code 3 and are told apart by setCode; logout, tenant switch, WeChat login
 * and unified-identity login use codes 4 to 7. Results reach callers only through the listener
 * they hand in.
 */
package com.selmero.reader.account;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.StringUtil;

import account.AccountHandler;
import account.AccountRequest;

/**
 * Process-wide singleton. Each account action is packed into an AccountRequest and posted to
 * AccountHandler under a message code.
 */
public class Account {
    /**
     * Shared static state that other code reads and writes; nothing in this class updates either
     * field.
     */
    public static int accountState;
    public static String nikeName = "";

    private Account() {
        this.handler = AccountHandler.create();
    }

    public final AccountHandler handler;

    /**
     * The instance is built once when the class loads, so the handler is created then and
     * getInstance never returns null.
     */
    public static final Account INSTANCE = new Account();

    public static Account getInstance() {
        return INSTANCE;
    }

    /**
     * Maps actionType 3 to message 2 and every other value to message 1; for example,
     * APP.checkLogin passes 1, which sends message 1 with extra as obj.
     */
    public void loadAccount(int actionType, Object extra) {
        this.handler.sendMessage(this.handler.obtainMessage(actionType == 3 ? 2 : 1, extra));
    }

    /**
     * 账号登录
     */
    public void login(String phone, String psd, int type, Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        AccountRequest request = new AccountRequest(listener);
        request.putString("name", phone);
        request.putString("ps", psd);
        request.putInt("type", type);
        // Message 3 is shared with register (type 2) and bindTenantLogin (type 3). setCode is the
        // only thing that tells the three apart.
        request.setCode(1);
        // Marks the password as simple (1) when StringUtil.checkPasswordRule rejects it under the
        // given limits, otherwise 0; the raw password is sent either way.
        request.putInt("isSimplePs", StringUtil.checkPasswordRule(psd,8,20,3) ? 0 : 1);
        handler.sendMessage(handler.obtainMessage(3, request));
    }

    /**
     * 微信登录
     */
    public void wxLoginAccount(String wxAppId, String code, Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        AccountRequest request = new AccountRequest(listener);
        request.putString("wxAppId", wxAppId);
        request.putString("code", code);
        handler.sendMessage(handler.obtainMessage(6, request));
    }

    /**
     * 统一身份
     */
    public void carsiLoginAccount(String carsi, String tenantId, Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        AccountRequest request = new AccountRequest(listener);
        request.putString("carsi", carsi);
        request.putString("tenantId", tenantId);
        handler.sendMessage(handler.obtainMessage(7, request));
    }

    /**
     * 注册
     */
    public void register(JSONObject jsonObject, Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        AccountRequest request = new AccountRequest(listener);
        // The caller's JSON object is stored as given; no field is checked here.
        request.putValue("json", jsonObject);
        request.setCode(2);
        handler.sendMessage(handler.obtainMessage(3, request));
    }

    /**
     * 绑定租户
     */
    public void bindTenantLogin(JSONObject jsonObject, Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        AccountRequest request = new AccountRequest(listener);
        request.putValue("json", jsonObject);
        request.setCode(3);
        handler.sendMessage(handler.obtainMessage(3, request));
    }

    /**
     * 登出
     *
     */
    public void logOut(Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        AccountRequest request = new AccountRequest(listener);
        handler.sendMessage(handler.obtainMessage(4, request));
    }

    /**
     * 切换租户
     */
    public void switchTenant(Tenant tenant, Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        AccountRequest request = new AccountRequest(listener);
        request.putBean("tenant", tenant);
        handler.sendMessage(handler.obtainMessage(5, request));
    }
}
