/*
 * A Build collects parameters, headers, body, cache mode, sync flag and listener. build turns it
 * into a Fetcher whose parse is either a supplied function or a subclass override, and a fetch
 * method picks the HTTP method before request hands everything to HttpHandler. Cache and network
 * callbacks both go through onResult, which parses and filters, and every outcome ends in deliver,
 * which drops it when no listener is set. The Fetcher keeps a reference to its Build rather than a
 * copy, so changing the Build before fetch changes the request.
 */
package com.selmero.reader.global.net;

import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.util.Function;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次网络请求: 由 Build 配置,parse 解析响应,结果交给 OnFetchFinishListener。
 * 异步请求的结果在主线程回调;同步请求(setSync(true))在调用线程执行并回调。
 * 解析结果是 NetInfo 且 code 不为 0 时按错误回调 showError(code, errorMsg)。
 */
public abstract class Fetcher<T> {
    private static final String TAG = "Fetcher";
    public static final String NO_NET = "网络连接失败，请检查网络设置";
    public static final String NO_WEB = "服务器异常，请稍后重试";

    private static volatile Handler mainHandler;
    protected final Build<T> build;

    protected Fetcher(Build<T> build) {
        this.build = build;
    }

    /**
     * 把响应文本解析成结果,返回 null 表示失败
     */
    public abstract T parse(String json);

    /**
     * 设置了请求体(setJsonParams/setPostParams)时 POST,否则 GET
     */
    public void fetch(String url) {
        // A JSON body or any form body parameter means POST; query params alone mean GET.
        boolean hasBody = build.jsonParams != null || !build.postParams.isEmpty();
        request(hasBody ? "POST" : "GET", url);
    }

    public void fetch_Get(String url) {
        request("GET", url);
    }

    public void fetch_Post(String url) {
        request("POST", url);
    }

    public void fetch_put(String url) {
        request("PUT", url);
    }

    public void fetch_Delete(String url) {
        request("DELETE", url);
    }

    private void request(String method, String url) {
        HttpHandler http = new HttpHandler();
        http.sync = build.sync;
        http.setRequestMethod(method);
        Map<String, String> head = NetConfig.instance().getCommentHeaderParms();
        // 不验证token的接口(anyTenant)不带Token
        if (!build.verifyToken) {
            head.remove("Token");
        }
        // headParams is applied after the Token removal, so its values win over common headers of
        // the same name, e.g. Content-Type.
        head.putAll(build.headParams);
        http.setRequestProperty(head);

        String target = url;
        // GET and DELETE put params in the URL. POST and PUT send a body chosen in this order: the
        // raw JSON; then, for the JSON type, the "params" entry or else all params as JSON;
        // otherwise a form of params merged with postParams, where params {a:1} and postParams
        // {a:2} send a=2.
        boolean hasBody = "POST".equals(method) || "PUT".equals(method);
        if (!hasBody) {
            if (!build.params.isEmpty()) {
                target = HttpRequest.createUrlFromParams(url, build.params);
            }
        } else if (build.jsonParams != null) {
            http.setPostParamsData(build.jsonParams);
        } else if (build.postParamsType == HttpRequest.POST_PARAMS_JSON) {
            // json 请求体: "params" 的值原样发送,否则把参数转成 json
            String data = build.params.get(HttpRequest.POST_PARAMS);
            http.setPostParamsData(data != null ? data : JSON.toJSONString(build.params));
        } else {
            Map<String, String> form = new HashMap<>(build.params);
            form.putAll(build.postParams);
            http.addBodyParameter(form);
        }
        // Cached text enters onResult with isCache true, so its failures stay silent; network text
        // enters with false.
        http.setOnHttpCacheCallback(data -> onResult((String) data, true));
        http.setOnHttpCallback((sender, event, data) -> {
            if (event == HttpRequest.EVENT_ON_ERROR) {
                // A transport error passes on its message when it is a String and otherwise
                // becomes NO_NET, always with code -1.
                onError(-1, data instanceof String ? (String) data : NO_NET);
            } else if (event == HttpRequest.EVENT_ON_FINISH_STRING) {
                onResult((String) data, false);
            }
        });
        String paramString = HttpRequest.fromParams(null, build.params);
        http.sendRequestForString(false, build.postParamsType, target, build.cacheMode.getRequstType(), paramString, 1);
    }

    /**
     * 解析并分发结果,返回是否交给了监听者
     */
    private boolean onResult(String json, boolean isCache) {
        T data;
        try {
            // A parser that throws counts as a null result, so a malformed reply becomes NO_WEB
            // instead of an exception.
            data = parse(json);
        } catch (Throwable e) {
            Logger.e(e);
            data = null;
        }
        if (data == null) {
            // A bad cached copy is dropped without an error, leaving the network reply to report.
            if (!isCache) {
                onError(-1, NO_WEB);
            }
            return false;
        }
        if (data instanceof NetInfo) {
            NetInfo<?> info = (NetInfo<?>) data;
            // Worked case: the network reply {"code":4001075,"errorMsg":""} parses to code
            // 4001075, so showError gets 4001075 with NO_WEB as the message; the same text from
            // the cache is dropped and returns false.
            if (info.getCode() != 0) {
                if (!isCache) {
                    String msg = info.getErrorMsg();
                    onError(info.getCode(), msg == null || msg.isEmpty() ? NO_WEB : msg);
                }
                return false;
            }
        }
        final T result = data;
        deliver(() -> build.listener.showView(result, isCache));
        return true;
    }

    private void onError(int code, String msg) {
        deliver(() -> build.listener.showError(code, msg));
    }

    /**
     * With no listener the outcome is discarded. Sync requests, and calls already on the main
     * thread, run the callback at once; all others are posted to the main looper.
     */
    private void deliver(Runnable runnable) {
        if (build.listener == null) {
            return;
        }
        if (build.sync || Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    /**
     * Created lazily with double-checked locking on the volatile field, so one Handler serves
     * every Fetcher.
     */
    private static Handler mainHandler() {
        if (mainHandler == null) {
            synchronized (Fetcher.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * 请求配置,每个设置方法返回自身
     */
    public static class Build<T> {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headParams = new HashMap<>();
        final Map<String, String> postParams = new HashMap<>();
        /**
         * When set, this is the whole POST or PUT body, and params and postParams are not put into
         * the body.
         */
        String jsonParams;
        CacheMode cacheMode = CacheMode.NET_ONLY;
        OnFetchFinishListener<T> listener;
        /**
         * With the default of false, results are posted to the main thread unless they are already
         * delivered there.
         */
        boolean sync;
        /**
         * true keeps NetConfig's Token header; false removes it before the request is sent.
         */
        boolean verifyToken = true;
        // 0: json 请求体,其他: 表单
        int postParamsType = HttpRequest.POST_PARAMS_FROM;

        public Build() {
        }

        public Build<T> setParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Build<T> setParams(Map<String, String> map) {
            if (map != null) {
                params.putAll(map);
            }
            return this;
        }

        public Build<T> setHeadParams(String key, String value) {
            headParams.put(key, value);
            return this;
        }

        public Build<T> setHeadParams(Map<String, String> map) {
            if (map != null) {
                headParams.putAll(map);
            }
            return this;
        }

        /**
         * 请求头 Content-Type: application/json
         */
        public Build<T> setDefHeadContent() {
            headParams.put("Content-Type", "application/json;charset=UTF-8");
            return this;
        }

        /**
         * 原样发送的 json 请求体
         */
        public Build<T> setJsonParams(String json) {
            this.jsonParams = json;
            return this;
        }

        /**
         * 表单请求体参数
         */
        public Build<T> setPostParams(Map<String, String> map) {
            if (map != null) {
                postParams.putAll(map);
            }
            return this;
        }

        public Build<T> setCacheType(CacheMode mode) {
            // null falls back to NET_ONLY, so request never reads a null cacheMode.
            this.cacheMode = mode == null ? CacheMode.NET_ONLY : mode;
            return this;
        }

        public Build<T> setOnFetchListener(OnFetchFinishListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Build<T> setSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        public Build<T> verifyToken(boolean verifyToken) {
            this.verifyToken = verifyToken;
            return this;
        }

        public Build<T> setPostParamsType(int type) {
            this.postParamsType = type;
            return this;
        }

        /**
         * 用解析函数(JsonTransfer 或 androidx Function)生成请求
         */
        public Fetcher<T> build(Function<String, T> transfer) {
            return new TransferFetcher<>(this, transfer);
        }

        /**
         * 用 Fetcher 子类生成请求,子类需有 (Build) 构造方法
         */
        public <F extends Fetcher<T>> F build(Class<F> cls) {
            // setAccessible lets a private or protected (Build) constructor work too; a missing
            // constructor, or one that throws, becomes an IllegalArgumentException naming the
            // class.
            try {
                Constructor<F> constructor = cls.getDeclaredConstructor(Build.class);
                constructor.setAccessible(true);
                return constructor.newInstance(this);
            } catch (Exception e) {
                throw new IllegalArgumentException("无法创建 " + cls.getName(), e);
            }
        }
    }

    /**
     * Adapts a plain function to parse, so callers need no subclass; exceptions thrown by the
     * function are caught in onResult.
     */
    private static final class TransferFetcher<T> extends Fetcher<T> {
        private final Function<String, T> transfer;

        TransferFetcher(Build<T> build, Function<String, T> transfer) {
            super(build);
            this.transfer = transfer;
        }

        @Override
        public T parse(String json) {
            return transfer.apply(json);
        }
    }

    /**
     * 请求结果回调
     */
    public static abstract class OnFetchFinishListener<T> {
        /**
         * The default error handling only logs, so a caller that must react to failures has to
         * override it.
         */
        public void showError(int code, String msg) {
            Logger.E(TAG, "请求失败 code=" + code + ",msg=" + msg);
        }

        public abstract void showView(T data, boolean isCache);
    }

    /**
     * 响应文本 → 结果
     */
    public interface JsonTransfer<T> extends Function<String, T> {
        /**
         * Lambdas implement bind, and apply forwards to it, so a JsonTransfer can be passed
         * wherever build expects a Function.
         */
        T bind(String json);

        @Override
        default T apply(String json) {
            return bind(json);
        }
    }
}
