/*
 * Builds the account and tenant requests: login in several modes, registration, bind-then-login,
 * tenant config and tenant bind. The three user calls go through post, which sends a JSON body by
 * POST with token checking off and network-only caching, and parses the reply into NetInfo<User>.
 * The tenant calls build their own Fetcher, and requestTenantConfig attaches the requested tenant
 * to the parsed result. Login and requestTenantConfig let the caller choose a synchronous call,
 * registration and bind-login are always synchronous, and requestBind keeps the builder's
 * asynchronous default.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.security.MD5;

/**
 * 账号与机构(租户)接口
 */
public class Account {

    /**
     * 登录。type: 1 账号密码(a 账号, b 密码), 2 默认(游客), 4 微信(a appId, b code),
     * 5 应用SDK(a 用户id, b 昵称, c 机构id), 6 统一身份CARSI(a carsi, b 机构id)
     */
    public static void login(boolean isSync, String a, String b, String c, int type,
                              Fetcher.OnFetchFinishListener<NetInfo<User>> listener) {
        // Every login body carries type and the device IMEI; the switch then adds only that mode's
        // fields, and mode 2 adds none.
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("imei", Device.getIMEI());
        switch (type) {
            case 1:
                json.put("name", a);
                // 与注册一致,密码以 MD5 发送
                json.put("password", MD5.md5(b));
                break;
            case 2:
                break;
            case 4:
                json.put("wxAppId", a);
                json.put("code", b);
                break;
            case 5:
                json.put("uId", a);
                json.put("uName", b);
                json.put("tId", c);
                break;
            case 6:
                json.put("carsi", a);
                json.put("tenantId", b);
                break;
            default:
                // An unknown type, e.g. 3, goes straight to the listener as code -1 and no request
                // is sent.
                listener.showError(-1, "不支持的登录方式:" + type);
                return;
        }
        post(isSync, "/api/front/anyTenant/login", json, listener);
    }

    /**
     * 注册,json 由注册页组好(grantType、账号、密码等)
     */
    public static void registerUser(JSONObject json, Fetcher.OnFetchFinishListener<NetInfo<User>> listener) {
        post(true, "/api/front/anyTenant/register", json, listener);
    }

    /**
     * 绑定机构后登录
     */
    public static void requestBindLogin(String userId, String tenantId, double lng, double lat, String code,
                                        Fetcher.OnFetchFinishListener<NetInfo<User>> listener) {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("code", code);
        // tenantId is added only when non-null; userId, code, lng, lat and imei are always put.
        if (tenantId != null) {
            json.put("tenantId", tenantId);
        }
        json.put("lng", lng);
        json.put("lat", lat);
        json.put("imei", Device.getIMEI());
        post(true, "/api/front/anyTenant/bind/login", json, listener);
    }

    /**
     * Shared by the user endpoints: verifyToken(false) makes Fetcher drop the Token header, and
     * setDefHeadContent marks the body as JSON.
     */
    private static void post(boolean isSync, String path, JSONObject json,
                             Fetcher.OnFetchFinishListener<NetInfo<User>> listener) {
        new Fetcher.Build<NetInfo<User>>()
                .setSync(isSync)
                .verifyToken(false)
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(json.toJSONString())
                .setOnFetchListener(listener)
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<User>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + path);
    }

    /**
     * 机构配置,请求的机构放在结果的 extra 里
     */
    public static void requestTenantConfig(boolean isSync, Tenant tenant,
                                           Fetcher.OnFetchFinishListener<NetInfo<Tenant>> listener) {
        // A GET with tenantId as the query parameter; verifyToken is left at true, so the Token
        // header stays.
        new Fetcher.Build<NetInfo<Tenant>>()
                .setSync(isSync)
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("tenantId", String.valueOf(tenant.getTenantId()))
                .setOnFetchListener(listener)
                .build(s -> {
                    NetInfo<Tenant> info = JSON.parseObject(s, new TypeReference<NetInfo<Tenant>>() {
                    });
                    if (info != null) {
                        // The tenant passed in rides along in extra so the listener can tell which
                        // tenant the config belongs to; a null parse result is returned as is, and
                        // Fetcher reports it as an error.
                        info.setExtra(tenant);
                    }
                    return info;
                })
                .fetch_Get(UrlManager.getBasePath() + "/api/front/tenant/config");
    }

    /**
     * 绑定机构(扫码或定位)
     */
    public static void requestBind(Tenant tenant, double lng, double lat, String ip,
                                   Fetcher.OnFetchFinishListener<NetInfo<Tenant>> listener) {
        JSONObject json = new JSONObject();
        // A null tenant is accepted and gives tenantId a null value, with lng, lat and ip still
        // sent.
        json.put("tenantId", tenant == null ? null : tenant.getTenantId());
        json.put("lng", lng);
        json.put("lat", lat);
        json.put("ip", ip);
        // setSync is never called here, so this request is asynchronous and Fetcher hands the
        // result to the listener on the main thread.
        new Fetcher.Build<NetInfo<Tenant>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(json.toJSONString())
                .setOnFetchListener(listener)
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<Tenant>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/tenant/bind");
    }
}
