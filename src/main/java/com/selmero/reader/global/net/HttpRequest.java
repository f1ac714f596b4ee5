/*
 * Sends HTTP requests through a new HttpHandler for each call and turns the string response into a
 * typed entity with the caller's parse callback, then reports the outcome to a finish callback.
 * fetchAll and upload share the same setup: optional common headers from NetConfig, extra request
 * properties, then params placed in the URL query, as form body fields, or as one raw body value.
 * Cached text goes through onParseCache and counts only if parsing gives a non-null entity. Live
 * text goes through onFetchFinish, which turns a null entity or any Throwable into failure code
 * -1. The show* helpers defer listener calls through APP.postRunnable.
 */
package com.selmero.reader.global.net;

import android.text.TextUtils;

import com.selmero.reader.app.APP;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.callback.OnFetchFinishEventListener;
import com.selmero.reader.callback.OnJsonParseCallback;
import com.selmero.reader.callback.OnUrlGetCallback;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.util.Logger;

import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {
    /**
     * These select how the postParams and connect arguments are used. If postParams equals
     * POST_PARAMS_JSON, params go in the URL query. Any other postParams value puts them in the
     * body, as form fields when connect equals POST_PARAMS_FROM.
     */
    public static final int POST_PARAMS_JSON = 0;
    public static final int POST_PARAMS_FROM = 1;
    /**
     * Key read from params to get the raw body value when postParams is not POST_PARAMS_JSON and
     * connect is not POST_PARAMS_FROM.
     */
    public static final String POST_PARAMS = "params";

    /**
     * Event codes given to the HttpHandler callback; the callbacks set in this class act only on
     * EVENT_ON_ERROR and EVENT_ON_FINISH_STRING and ignore the rest.
     */
    public static final int EVENT_ON_ERROR = 0;
    @Deprecated
    public static final int EVENT_ON_CONNECT = 1;
    @Deprecated
    public static final int EVENT_ON_SEND = 3;
    public static final int EVENT_ON_RECV = 4;
    // 完成 并读取byte []数组时被调用
    public static final int EVENT_ON_FINISH_BYTE_ARRAY = 6;
    // 完成 并读取 String 字符串时被调用
    public static final int EVENT_ON_FINISH_STRING = 5;
    // 完成 并读取 text 后,将text解析成响应对象后被调用,用于缓存数据,方便下次使用
    public static final int EVENT_ON_CACHE_STRING = 12;
    // 完成 并从文件中读取File对象时被调用
    public static final int EVENT_ON_FINISH_FILE = 7;
    // 下载一个大文件时被调用， 告知已下载多少字节
    public static final int EVENT_ON_FILE_WRITE = 8;
    // 当服务器返回值为304时触发
    public static final int EVENT_ON_FINISH_304 = 9;
    // 输出响应头
    public static final int EVENT_ON_RESP_HEAD = 10;
    public static final int EVENT_ON_HTTPS_ERR_STATUS = 11;
    // 完成 json 到BEAN
    public static final int EVENT_ON_FINISH_OBJECT = 13;

    public static String createUrlFromParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        fromParams(builder, params);
        return builder.toString();
    }

    /**
     * Shortcut that reads the URL from urlCallback and fetches it with common headers, no params,
     * no prompt and CACHE_THEN_NET. A null urlCallback returns without calling any callback.
     */
    public static <T> void fetchAll(OnUrlGetCallback urlCallback,
                                    final OnJsonParseCallback<T> parseCallback,
                                    final OnFetchFinishCallback<T> finishCallback) {
        if (urlCallback == null) {
            return;
        }
        fetchAll(false, true, POST_PARAMS_JSON, POST_PARAMS_FROM, null, urlCallback.getUrl(), null, CacheMode.CACHE_THEN_NET, parseCallback, finishCallback);
    }

    /**
     * Appends key=value& for each entry, URL-encoding values as UTF-8 while writing keys as they
     * are; a null or empty value is written as "key=". It then drops the builder's last character,
     * so {a: "1", b: ""} gives "a=1&b=" in the map's iteration order. Any exception, such as the
     * NullPointerException from a null params map, is swallowed and the text built so far is
     * returned.
     */
    public static String fromParams(StringBuilder builder, Map<String, String> params) {
        try {
            if (builder == null) {
                builder = new StringBuilder();
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String val;
                if (TextUtils.isEmpty(entry.getValue())) {
                    val = "";
                } else {
                    val = URLEncoder.encode(entry.getValue(), "UTF-8");
                }
                builder.append(entry.getKey()).append("=").append(val).append("&");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

    public static <T> void onFetchFail(OnFetchFinishCallback<T> finishCallback, int errorCode, String msg) {
        if (finishCallback != null) {
            finishCallback.onFetchFail(errorCode, msg);
        }
    }

    /**
     * Runs on EVENT_ON_FINISH_STRING. data must be a String, or the ClassCastException lands in
     * the catch. A missing parse callback fails with "no parse callback", a null entity fails with
     * an empty message, and otherwise success is sent with bCache false. A Throwable from the
     * parser or from finishCallback.onFetchSuccess itself also ends in onFetchFail, so a callback
     * may see both calls.
     */
    private static <T> void onFetchFinish(Object data, OnJsonParseCallback<T> parseCallback, OnFetchFinishCallback<T> finishCallback) {
        try {
            String json = (String) data;
            if (parseCallback != null) {
                T entity = parseCallback.jsonParse(json);
                if (entity == null) {
                    onFetchFail(finishCallback, -1, "");
                } else {
                    onFetchSuccess(finishCallback, false, entity);
                }
                return;
            }
            onFetchFail(finishCallback, -1, "no parse callback");
        } catch (Throwable e) {
            // If logging or the first failure report throws, the new Throwable is logged and the
            // failure is reported once more; a throw from that last call leaves this method.
            try {
                Logger.e(e);
                onFetchFail(finishCallback, -1, "");
            } catch (Throwable ex) {
                Logger.e(ex);
                onFetchFail(finishCallback, -1, "");
            }
        }
    }

    /**
     * Does nothing for a null callback. Within this class, bCache is true only for entities that
     * onParseCache parsed from cached text.
     */
    public static <T> void onFetchSuccess(OnFetchFinishCallback<T> finishCallback, boolean bCache, T entity) {
        if (finishCallback != null) {
            finishCallback.onFetchSuccess(entity, bCache);
        }
    }

    /**
     * Returns true only after a non-null entity was delivered as a cache hit. A missing parse
     * callback, a null entity or any Throwable (which is logged) gives false and reports nothing
     * to finishCallback. The boolean goes back to HttpHandler through the cache callback.
     */
    private static <T> boolean onParseCache(Object data, OnJsonParseCallback<T> parseCallback, OnFetchFinishCallback<T> finishCallback) {
        try {
            String json = (String) data;
            if (parseCallback != null) {
                T entity = parseCallback.jsonParse(json);
                if (entity != null) {
                    onFetchSuccess(finishCallback, true, entity);
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.e(e);
        }
        return false;
    }

    /**
     * Each show* helper wraps the listener call in a Runnable for APP.postRunnable. The null check
     * happens when the Runnable runs, and a null listener makes it do nothing.
     */
    public static <T> void showError(OnFetchFinishEventListener<T> eventListener, int errorCode, String msg) {
        APP.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.showError(errorCode, msg);
                }
            }
        });

    }

    public static <T> void showLoadMoreError(OnFetchFinishEventListener<T> eventListener) {
        APP.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.showLoadMoreError();
                }
            }
        });
    }

    public static <T> void showNone(OnFetchFinishEventListener<T> eventListener) {
        APP.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.showNone();
                }
            }
        });

    }

    public static <T> void showViews(OnFetchFinishEventListener<T> eventListener, T data, boolean isRefresh) {
        APP.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.showViews(data, isRefresh);
                }
            }
        });
    }

    /**
     * Uses the same header and params setup as fetchAll, but sends the request through
     * sendRequestForPostFile with the local file path and the server field key, and passes no
     * cache mode.
     */
    public static <T> void upload(boolean showPrompt, boolean addHeaderFile, int postParams, int connect,
                                  Map<String, String> requestProperty,
                                  final String url, final Map<String, String> params, String uplodLocalFilePath, String uplodServerKey,
                                  final OnJsonParseCallback<T> parseCallback, final OnFetchFinishCallback<T> finishCallback) {
        // A null or empty url returns before any callback, so finishCallback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpHandler httpHandler = new HttpHandler();
        if (addHeaderFile) {
            httpHandler.setRequestProperty(NetConfig.instance().getCommentHeaderParms());
        }
        if (requestProperty != null && requestProperty.size() > 0) {
            httpHandler.setRequestProperty(requestProperty);
        }
        String requestUrl = url;
        if (params != null) {
            if (postParams == POST_PARAMS_JSON) {
                requestUrl = HttpRequest.createUrlFromParams(requestUrl, params);
            } else {
                if (connect == POST_PARAMS_FROM) {
                    httpHandler.addBodyParameter(params);
                } else {
                    httpHandler.setPostParamsData(params.get(POST_PARAMS));
                }
            }
            Logger.I("http:请求参数", params.toString());
        }
        httpHandler.setOnHttpCacheCallback(data -> {
            return HttpRequest.onParseCache(data, parseCallback, finishCallback);
        });
        httpHandler.setOnHttpCallback((sender, code, data) -> {
            switch (code) {
                case EVENT_ON_ERROR:
                    // Upload errors always report an empty message, whatever data holds.
                    HttpRequest.onFetchFail(finishCallback, -1, "");
                    break;
                case EVENT_ON_FINISH_STRING:
                    HttpRequest.onFetchFinish(data, parseCallback, finishCallback);
                    break;
            }
        });
        httpHandler.sendRequestForPostFile(showPrompt, requestUrl, null, uplodLocalFilePath, uplodServerKey, true);
    }

    /**
     * Main fetch path. postParams and connect choose where params go, and cacheMode supplies the
     * request type for HttpHandler, so it must not be null. A null or empty url returns without
     * calling finishCallback.
     */
    public static <T> void fetchAll(boolean showPrompt, boolean addHeaderFile, int postParams, int connect,
                                    Map<String, String> requestProperty,
                                    final String url, final Map<String, String> params, CacheMode cacheMode,
                                    final OnJsonParseCallback<T> parseCallback, final OnFetchFinishCallback<T> finishCallback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpHandler httpHandler = new HttpHandler();
        if (addHeaderFile) {
            httpHandler.setRequestProperty(NetConfig.instance().getCommentHeaderParms());
        }
        if (requestProperty != null && !requestProperty.isEmpty()) {
            httpHandler.setRequestProperty(requestProperty);
        }
        // Stays empty when params is null.
        String paramString = "";
        String requestUrl = url;
        if (params != null) {
            if (postParams == POST_PARAMS_JSON) {
                requestUrl = HttpRequest.createUrlFromParams(requestUrl, params);
            } else {
                if (connect == POST_PARAMS_FROM) {
                    httpHandler.addBodyParameter(params);
                } else {
                    httpHandler.setPostParamsData(params.get(POST_PARAMS));
                }
            }
            // Built from params in every mode, including when they already went into requestUrl.
            paramString = HttpRequest.fromParams(null, params);
        }

        httpHandler.setOnHttpCacheCallback(data -> {
            return HttpRequest.onParseCache(data, parseCallback, finishCallback);
        });
        httpHandler.setOnHttpCallback((sender, code, data) -> {
            switch (code) {
                case EVENT_ON_ERROR:
                    // Passes data on as the message only when it is a String.
                    HttpRequest.onFetchFail(finishCallback, -1, (data instanceof String) ? (String) data : "");
                    break;
                case EVENT_ON_FINISH_STRING:
                    HttpRequest.onFetchFinish(data, parseCallback, finishCallback);
                    break;
            }
        });
        httpHandler.sendRequestForString(showPrompt, postParams, requestUrl, cacheMode.getRequstType(), paramString, 1);
    }
}
