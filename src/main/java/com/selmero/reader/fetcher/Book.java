/*
 * Requests a book's detail by id as a GET and parses it into NetInfo<BookDetail>. With useCache
 * the builder asks for CACHE_THEN_NET, so the listener may hear twice: first with isCache true
 * from the cache callback, then from the network.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.model.bean.NetInfo;

/**
 * 书籍接口
 */
public class Book {

    /**
     * 书籍详情。useCache 为 true 时先回调缓存再请求网络
     */
    public static void bookDetail(boolean isSync, boolean useCache, String bookId,
                                  Fetcher.OnFetchFinishListener<NetInfo<BookDetail>> listener) {
        new Fetcher.Build<NetInfo<BookDetail>>()
                .setSync(isSync)
                .setCacheType(useCache ? CacheMode.CACHE_THEN_NET : CacheMode.NET_ONLY)
                .setParams("bookId", bookId)
                .setOnFetchListener(listener)
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<BookDetail>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/book/detail");
    }
}
