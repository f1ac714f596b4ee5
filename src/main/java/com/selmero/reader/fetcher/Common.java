/*
 * Fetches a server-configured text by key, such as "tenant_expire", as an asynchronous GET and
 * passes the parsed NetInfo<NetTipTextInfo> to the listener on the main thread.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetTipTextInfo;

/**
 * 通用接口
 */
public class Common {

    /**
     * 服务端配置的提示文字(如 "tenant_expire")
     */
    public static void getNetText(String key, Fetcher.OnFetchFinishListener<NetInfo<NetTipTextInfo>> listener) {
        // Network only, and the Token header is kept because verifyToken stays at its default of
        // true.
        new Fetcher.Build<NetInfo<NetTipTextInfo>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("key", key)
                .setOnFetchListener(listener)
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<NetTipTextInfo>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/system/text");
    }
}
