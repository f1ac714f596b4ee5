/*
 * Fetches per-book resource keys, the reading configuration and the privacy configuration. The
 * resource call hands its parsed NetInfo<BookRes> to the caller. The two config calls go through
 * fetchConfig as asynchronous GETs and store the results themselves: reading entries into
 * ReaderDataManager, and the privacy object as JSON text under PRIVACY_CONFIG in SmallDataManager.
 * Their errors reach only the default listener, which logs them.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.bean.BookRes;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.Logger;

import java.util.Map;

/**
 * 阅读配置、隐私配置与书籍资源(密钥)接口
 */
public class Config {
    private static final String TAG = "配置请求";
    // 隐私配置(json 文本)的 SmallDataManager 键
    public static final String PRIVACY_CONFIG = "p_c";
    // 服务端不分组的阅读配置所在的组
    public static final String READ_GROUP = "read";

    /**
     * 书籍资源(密钥)配置,成功才可阅读
     */
    public static void requestResConfig(boolean isSync, String bookId, String bookVersion,
                                        Fetcher.OnFetchFinishListener<NetInfo<BookRes>> listener) {
        new Fetcher.Build<NetInfo<BookRes>>()
                .setSync(isSync)
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("bookId", bookId)
                .setParams("version", bookVersion)
                .setOnFetchListener(listener)
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<BookRes>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/book/resource/key");
    }

    /**
     * 阅读配置 {名称: 值} 或 {分组: {名称: 值}},逐项写入本地阅读配置
     */
    public static void requestReadConfig() {
        fetchConfig("/api/front/system/read/config", new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {
            @Override
            public void showView(NetInfo<JSONObject> info, boolean isCache) {
                // The data maps either a name to a value or a group to a map of names; e.g.
                // {"font":16,"page":{"mode":"slide"}} writes read/font = "16" and page/mode =
                // "slide".
                JSONObject groups = info.getData();
                if (groups == null) {
                    return;
                }
                for (Map.Entry<String, Object> group : groups.entrySet()) {
                    // 不分组的配置项记在 READ_GROUP 组
                    if (!(group.getValue() instanceof JSONObject)) {
                        // Any value that is not an object, including arrays and null, is filed
                        // under READ_GROUP; a non-null value is stored as its String.valueOf text,
                        // e.g. true becomes "true".
                        ReaderDataManager.getInstance().updateReadConfig(false, READ_GROUP, group.getKey(),
                                group.getValue() == null ? null : String.valueOf(group.getValue()));
                        continue;
                    }
                    for (Map.Entry<String, Object> item : ((JSONObject) group.getValue()).entrySet()) {
                        ReaderDataManager.getInstance().updateReadConfig(false, group.getKey(), item.getKey(),
                                item.getValue() == null ? null : String.valueOf(item.getValue()));
                    }
                }
                // The logged count is the number of top-level entries, so each ungrouped item
                // counts as one group.
                Logger.I(TAG, "阅读配置已更新:" + groups.size() + "组");
            }
        });
    }

    /**
     * 隐私配置,保存为 json 文本
     */
    public static void requestPrivacyConfig() {
        fetchConfig("/api/front/system/privacy/config", new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {
            @Override
            public void showView(NetInfo<JSONObject> info, boolean isCache) {
                // Missing data leaves the stored privacy text untouched rather than clearing it.
                if (info.getData() != null) {
                    SmallDataManager.getInstance().putString(PRIVACY_CONFIG, info.getData().toJSONString());
                }
            }
        });
    }

    /**
     * No sync, token or header settings are made, so the request is asynchronous, keeps the Token
     * header, and the listener runs on the main thread.
     */
    private static void fetchConfig(String path, Fetcher.OnFetchFinishListener<NetInfo<JSONObject>> listener) {
        new Fetcher.Build<NetInfo<JSONObject>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(listener)
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<JSONObject>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + path);
    }
}
