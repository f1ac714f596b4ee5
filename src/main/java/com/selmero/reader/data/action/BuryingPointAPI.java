/*
 * Sends analytics events as JSON bodies in POST requests. trackLog and trackShow each pick a
 * target URL, buildEvent wraps the caller's properties with a timestamp, device data and the
 * registered user and tenant ids, and send posts the result over the network only, logging success
 * or failure. State lives in static volatile fields, so init and the register calls may come from
 * any thread. Ids registered later apply only to events built after that.
 */
package com.selmero.reader.data.action;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.global.net.HttpRequest;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点：日志事件发往 UrlManager 的日志地址，展示事件发往 BI 地址（JSON 请求体）。
 * 每个事件带上平台、设备、版本以及注册的用户、机构公共属性。init 之前的事件只记日志不发送。
 */
public class BuryingPointAPI {

    private static final String TAG = "埋点";

    private static volatile boolean inited = false;
    /**
     * Empty string rather than null, so that fastjson, which omits null values by default, still
     * writes userId and tenantId into every body.
     */
    private static volatile String userId = "";
    private static volatile String tenantId = "";

    public static void init(Application application) {
        inited = true;
        Logger.I(TAG, "初始化");
    }

    public static void registerSuperPropertiesUser(String id) {
        userId = id == null ? "" : id;
    }

    public static void registerSuperPropertiesTent(String id) {
        tenantId = id == null ? "" : id;
    }

    public static void trackLog(JsonObject properties) {
        send(UrlManager.getBaseBPPath(), "log", properties);
    }

    public static void trackShow(JsonObject properties) {
        send(UrlManager.getBaseBiPath(), "show", properties);
    }

    public static void pageShow(String pageTag) {
        // Shortcut that sends a show event whose only property is page.
        trackShow(new JsonObject().put("page", pageTag));
    }

    // 页面标识：类名
    public static String pageTag(Object fragment) {
        // The simple class name is used, so a null fragment gives an empty tag.
        return fragment == null ? "" : fragment.getClass().getSimpleName();
    }

    static String buildEvent(String event, JsonObject properties) {
        JSONObject body = new JSONObject();
        body.put("event", event);
        body.put("time", System.currentTimeMillis());
        body.put("platform", Device.PLATFORM);
        body.put("imei", Device.getIMEI());
        body.put("appVersion", PluginRely.getVersionName());
        body.put("userId", userId);
        body.put("tenantId", tenantId);
        // A null property set becomes an empty object, so the properties field is always present
        // in the body.
        body.put("properties", properties == null ? new JSONObject() : properties.toMap());
        return body.toJSONString();
    }

    private static void send(String url, String event, JsonObject properties) {
        // The body is built before the check so that an event dropped before init or for lack of a
        // URL is still logged in full.
        String json = buildEvent(event, properties);
        if (!inited || TextUtils.isEmpty(url)) {
            Logger.I(TAG, "未初始化，不发送：" + json);
            return;
        }
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        Map<String, String> params = new HashMap<>();
        params.put(HttpRequest.POST_PARAMS, json);
        // 请求体为原始 JSON（postParams 非 0，connect 非表单）
        HttpRequest.<String>fetchAll(false, true, HttpRequest.POST_PARAMS_FROM, HttpRequest.POST_PARAMS_JSON,
                header, url, params, CacheMode.NET_ONLY,
                data -> data,
                new OnFetchFinishCallback<String>() {
                    @Override
                    public void onFetchSuccess(String data, boolean isCache) {
                        Logger.D(TAG, "已发送：" + event);
                    }

                    @Override
                    public void onFetchFail(int code, String msg) {
                        Logger.E(TAG, "发送失败：" + event + "," + code + "," + msg);
                    }
                });
    }
}
