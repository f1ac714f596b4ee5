/*
 * Fetches a book's catalogue synchronously and unwraps the NetInfo envelope, so the caller's
 * listener receives the CatalogueInfo itself.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.CatalogueInfo;
import com.selmero.reader.model.bean.NetInfo;

/**
 * 目录接口
 */
public class Catalogue {

    /**
     * 书籍章节目录,同步请求(在调用线程回调),listener 直接收到目录
     */
    public static void getBookCatalogue(String bookId, Fetcher.OnFetchFinishListener<CatalogueInfo> listener) {
        new Fetcher.Build<NetInfo<CatalogueInfo>>()
                .setSync(true)
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("bookId", bookId)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<CatalogueInfo>>() {
                    @Override
                    public void showError(int code, String msg) {
                        listener.showError(code, msg);
                    }

                    @Override
                    public void showView(NetInfo<CatalogueInfo> info, boolean isCache) {
                        // A successful reply with no data becomes error -1, so showView on the
                        // caller's listener never gets null.
                        if (info.getData() == null) {
                            listener.showError(-1, "目录为空");
                        } else {
                            listener.showView(info.getData(), isCache);
                        }
                    }
                })
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<CatalogueInfo>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/book/catalogue");
    }
}
