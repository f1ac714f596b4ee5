/*
 * Builds and sends the app update check. It gathers each registered plugin's version and wraps the
 * list with fixed app version fields and the current user's tenant id into one JSON string.
 * updateApk posts that string through ApkUpdateFetcher, which parses the reply into
 * NetInfo<UpdateApkInfo>. With no current user, no request is made and the listener gets an error
 * instead.
 */
package com.selmero.reader.fetcher;

import app.update.PluginInfo;
import app.update.PluginRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.UpdateApkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Apk更新信息
 */
public class APK {

    /**
     * 获取插件的版本信息
     */
    private static JSONArray getPluginVersions() {
        // Produces one object per plugin with its registry key and version, in the map's iteration
        // order.
        JSONArray array = new JSONArray();
        ConcurrentHashMap<String, PluginInfo> pluginMap = PluginRegistry.getPlugins();
        Set<String> keys = pluginMap.keySet();
        for (String key : keys) {
            PluginInfo pluginInfo = pluginMap.get(key);
            // A ConcurrentHashMap get returns null if the key was removed after the key set was
            // read, so such a plugin is skipped.
            if (pluginInfo == null)
                continue;
            Double version = pluginInfo.getVersion();
            JSONObject object = new JSONObject();
            object.put("key", key);
            object.put("version", version);
            array.add(object);
        }
        return array;
    }

    public static void updateApk(boolean isSyncFetch, Fetcher.OnFetchFinishListener<NetInfo<UpdateApkInfo>> response) {
        User user = UserDataManager.getInstance().getCurrentUser();
        if (user == null) {
            // The missing user is reported as error code -1 with the no-network message, and the
            // method returns without a request.
            response.showError(-1, Fetcher.NO_NET);
            return;
        }
        Map<String, String> head = new HashMap<>();
        head.put("Content-Type", "application/json");
        JSONObject object = new JSONObject();
        // The version, versionCode, cpuBit and type values are fixed literals, not read from the
        // installed package.
        object.put("version", "2.4.2");
        object.put("versionCode", 10015201);
        object.put("cpuBit", 0);
        object.put("pluginList", getPluginVersions());
        // The tenant id goes in as a string, even though the other numeric fields stay numbers.
        object.put("tenantId", String.valueOf(user.getTenantId()));
        object.put("type", 0);
        HashMap<String, String> params = new HashMap<>();
        // The whole body travels as one JSON string under the params key, alongside the JSON
        // content-type header.
        params.put("params", object.toJSONString());
        new Fetcher.Build<NetInfo<UpdateApkInfo>>()
                .setSync(isSyncFetch)
                .setParams(params)
                .setHeadParams(head)
                .verifyToken(false) //不验证token
                .setPostParamsType(0)
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(response)
                .build(ApkUpdateFetcher.class)
                .fetch();
    }

    public static class ApkUpdateFetcher extends Fetcher<NetInfo<UpdateApkInfo>> {

        public ApkUpdateFetcher(Build<NetInfo<UpdateApkInfo>> build) {
            super(build);
        }

        public void fetch() {
            // updateApk calls this through fetch() after build, posting to the version endpoint on
            // the current base path.
            fetch_Post(UrlManager.getBasePath() + "/api/front/anyTenant/app/version");
        }

        @Override
        public NetInfo<UpdateApkInfo> parse(String json) {
            // The anonymous TypeReference keeps the generic type, so fastjson can fill
            // UpdateApkInfo inside NetInfo.
            return JSON.parseObject(json, new TypeReference<NetInfo<UpdateApkInfo>>() {
            });
        }
    }
}
