/*
 * Runs HTTP work over one shared OkHttp client: string requests with an optional disk cache, file
 * downloads with percent progress, and multipart uploads. A caller first configures an instance
 * with headers, form parameters, raw post data, method and callbacks, then calls one send method.
 * Each send path builds a tagged request through newRequest. It runs the request on the caller's
 * thread when sync is true and enqueues it otherwise. Results arrive as events through onEvent or
 * onError, and cached text goes to the cache callback. Configuration is read from instance fields
 * at send time, and an upload also removes Content-Type from the headers for later calls.
 */
package com.selmero.reader.global.net;

import android.text.TextUtils;

import com.selmero.reader.app.APP;
import com.selmero.reader.global.net.callback.OnHttpCallback;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.security.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import download.DownloadProgress;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import x2.RetryInterceptor;
import y2.RequestRecord;

/**
 * 网络请求执行者(okhttp): 字符串请求、文件下载(带进度)和文件上传。
 * 结果通过 OnHttpCallback 按 HttpRequest.EVENT_ON_* 事件号回调:
 * sync 为 true 时在调用线程执行并回调,否则在 okhttp 的后台线程回调。
 */
public class HttpHandler {
    private static final String TAG = "HttpHandler";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    /**
     * Shared by every HttpHandler instance and built lazily by client(). It is volatile for the
     * double-checked initialisation there.
     */
    private static volatile OkHttpClient client;

    /**
     * 同步请求: 在调用线程执行,回调也在调用线程
     */
    public boolean sync;

    /**
     * These headers are sent on every request from this instance. Null keys or null values are
     * skipped in newRequest.
     */
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Holds form fields for string requests and extra multipart parts for uploads. For string
     * requests it is ignored when postData is set.
     */
    private Map<String, String> bodyParams;
    private String postData;
    private String method;
    private OnHttpCallback callback;
    private OnHttpCacheCallback cacheCallback;

    /**
     * 读到缓存文本时调用,返回 true 表示缓存已交给使用者
     */
    public interface OnHttpCacheCallback {
        boolean on(Object data);
    }

    /**
     * The second null check inside the lock stops two threads from each building a client.
     * Timeouts are 15 s to connect and 30 s to read and write, and every request passes through
     * RetryInterceptor.
     */
    private static OkHttpClient client() {
        if (client == null) {
            synchronized (HttpHandler.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(new RetryInterceptor())
                            .build();
                }
            }
        }
        return client;
    }

    public void setOnHttpCallback(OnHttpCallback callback) {
        this.callback = callback;
    }

    public void setOnHttpCacheCallback(OnHttpCacheCallback cacheCallback) {
        this.cacheCallback = cacheCallback;
    }

    /**
     * 追加请求头,后设的同名头覆盖先设的
     */
    public void setRequestProperty(Map<String, String> property) {
        if (property != null) {
            headers.putAll(property);
        }
    }

    /**
     * 表单请求体,设置后请求为 POST
     */
    public void addBodyParameter(Map<String, String> params) {
        // Repeated calls merge, and a later value for the same key replaces the earlier one. A
        // null map makes putAll throw NullPointerException.
        if (bodyParams == null) {
            bodyParams = new HashMap<>();
        }
        bodyParams.putAll(params);
    }

    /**
     * 原样发送的请求体,设置后请求为 POST
     */
    public void setPostParamsData(String data) {
        this.postData = data;
    }

    /**
     * 指定请求方法(PUT、DELETE 等),为空时有请求体用 POST,否则 GET
     */
    public void setRequestMethod(String method) {
        this.method = method;
    }

    /**
     * With no callback set, results and errors are dropped, apart from logging and toasts.
     */
    private void onEvent(int event, Object data) {
        if (callback != null) {
            callback.onHttpEvent(this, event, data);
        }
    }

    /**
     * Every failure path ends here. The message is logged, shown as a toast only when showPrompt
     * is true, and then delivered as the error event with the message as data.
     */
    private void onError(boolean showPrompt, String msg) {
        Logger.E(TAG, "请求失败:" + msg);
        if (showPrompt) {
            APP.showToast(msg);
        }
        onEvent(HttpRequest.EVENT_ON_ERROR, msg);
    }

    /**
     * retryCount is clamped to at least 1, so 0 or -3 become 1. An invalid URL makes
     * Request.Builder.url throw IllegalArgumentException, which the send methods catch and turn
     * into an error event.
     */
    private Request.Builder newRequest(String url, int retryCount) {
        RequestRecord record = new RequestRecord();
        record.retryCount = Math.max(1, retryCount);
        record.trace = url;
        Request.Builder builder = new Request.Builder().url(url).tag(record);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // okhttp 不接受空的头值
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * Raw postData wins over form parameters. Its media type comes from the Content-Type header if
     * that parses. Otherwise it is JSON when postParams equals POST_PARAMS_JSON, else
     * form-urlencoded. Returns null when neither body source is set.
     */
    private RequestBody buildBody(int postParams) {
        if (postData != null) {
            String type = headers.get("Content-Type");
            MediaType mediaType = type != null ? MediaType.parse(type) : null;
            if (mediaType == null) {
                mediaType = postParams == HttpRequest.POST_PARAMS_JSON ? JSON_TYPE : FORM_TYPE;
            }
            return RequestBody.create(mediaType, postData);
        }
        if (bodyParams != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                // Null values are sent as empty fields rather than dropped.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            return form.build();
        }
        return null;
    }

    /**
     * 字符串请求。postParams 为 HttpRequest.POST_PARAMS_JSON 时原样请求体默认按 json 发送;
     * cacheType 为 CacheMode.getRequstType();params 与 url 一起作为缓存键;retryCount 为最多尝试次数。
     */
    public void sendRequestForString(boolean showPrompt, int postParams, String url, int cacheType,
                                     String params, int retryCount) {
        // Only CACHE_THEN_NET gets a cache file; other cache types neither read nor write the
        // cache.
        final File cacheFile = cacheType == CacheMode.CACHE_THEN_NET.getRequstType() ? cacheFile(url, params) : null;
        boolean cacheShown = false;
        // The cache is read on the caller's thread before the network call, so the cache callback
        // runs before any network result. hasCache becomes true only when the callback returns
        // true. A read error just skips the cache.
        if (cacheFile != null && cacheFile.exists() && cacheCallback != null) {
            try {
                String text = new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8);
                cacheShown = cacheCallback.on(text);
            } catch (IOException e) {
                Logger.e(e);
            }
        }
        final boolean hasCache = cacheShown;
        Request.Builder builder;
        try {
            builder = newRequest(url, retryCount);
        } catch (IllegalArgumentException e) {
            onError(showPrompt, "请求地址错误:" + url);
            return;
        }
        RequestBody body = buildBody(postParams);
        // With no method, params or postData the request is a GET, and addBodyParameter turns it
        // into a POST. setRequestMethod("PUT") with no body gets an empty form body below, because
        // OkHttp rejects POST and PUT without one.
        String m = method != null ? method : (body != null ? "POST" : "GET");
        if (body == null && ("POST".equals(m) || "PUT".equals(m))) {
            body = RequestBody.create(FORM_TYPE, "");
        }
        builder.method(m, body);
        Request request = builder.build();
        Logger.I(TAG, m + " " + url);
        Call call = client().newCall(request);
        // Sync mode closes the response through try-with-resources, and async mode closes it in
        // finally. An IOException while reading the body goes to the same failure handler as a
        // network error.
        if (sync) {
            try (Response response = call.execute()) {
                onStringResponse(showPrompt, response, cacheFile, hasCache);
            } catch (IOException e) {
                onStringFailure(showPrompt, e, hasCache);
            }
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onStringFailure(showPrompt, e, hasCache);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        onStringResponse(showPrompt, response, cacheFile, hasCache);
                    } catch (IOException e) {
                        onStringFailure(showPrompt, e, hasCache);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * A network failure reports NO_NET, which is kept apart from NO_WEB for HTTP error statuses.
     */
    private void onStringFailure(boolean showPrompt, IOException e, boolean hasCache) {
        Logger.E(TAG, "网络错误:" + e);
        // 已经显示了缓存内容时,网络失败不再报错
        if (hasCache) {
            return;
        }
        onError(showPrompt, Fetcher.NO_NET);
    }

    private void onStringResponse(boolean showPrompt, Response response, File cacheFile, boolean hasCache) throws IOException {
        ResponseBody body = response.body();
        // The body is read fully before the status check so that error bodies can be logged.
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) {
            Logger.E(TAG, "HTTP " + response.code() + " " + response.request().url() + " " + text);
            if (!hasCache) {
                onError(showPrompt, Fetcher.NO_WEB);
            }
            return;
        }
        Logger.I(TAG, "响应:" + text);
        // The cache is rewritten before the finish event and only on a successful status, so an
        // error response never replaces a cached copy.
        if (cacheFile != null) {
            writeCache(cacheFile, text);
        }
        onEvent(HttpRequest.EVENT_ON_FINISH_STRING, text);
    }

    /**
     * 下载文件到 savePath,先写入临时文件,完成后改名。进度以 8 号事件回调。
     */
    public void sendRequestForFile(String url, String savePath) {
        Request request;
        try {
            // Downloads make a single attempt and never show a toast. A null URL is caught here as
            // NullPointerException as well.
            request = newRequest(url, 1).get().build();
        } catch (IllegalArgumentException | NullPointerException e) {
            onError(false, "下载地址错误:" + url);
            return;
        }
        Logger.I(TAG, "下载 " + url + " -> " + savePath);
        Call call = client().newCall(request);
        if (sync) {
            try (Response response = call.execute()) {
                saveFile(response, savePath);
            } catch (IOException e) {
                onError(false, "下载失败:" + e.getMessage());
            }
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onError(false, "下载失败:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        saveFile(response, savePath);
                    } catch (IOException e) {
                        onError(false, "下载失败:" + e.getMessage());
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    private void saveFile(Response response, String savePath) throws IOException {
        ResponseBody body = response.body();
        // A non-2xx status reports an error without creating any file.
        if (!response.isSuccessful() || body == null) {
            onError(false, "下载失败:HTTP " + response.code());
            return;
        }
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        // Writing to savePath + ".tmp" keeps a partial download from appearing at savePath. An
        // IOException mid-copy deletes the temp file and is rethrown to the caller's error
        // handling.
        File tmp = new File(savePath + ".tmp");
        long total = body.contentLength();
        long downloaded = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloaded += len;
                // Progress is reported only when the length is known; OkHttp gives -1 when it is
                // not. With total 200000 and 8192-byte reads the percents are 4, 8, 12 and so on,
                // so an event fires for each changed integer percent and some percents are
                // skipped.
                if (total > 0) {
                    int percent = (int) (downloaded * 100 / total);
                    // 每变化 1% 通知一次
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        onEvent(HttpRequest.EVENT_ON_FILE_WRITE, new DownloadProgress(downloaded, total));
                    }
                }
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        // An older file at savePath is removed first so the temp file can take its name. If the
        // rename still fails, the temp file is discarded and an error is reported.
        if (file.exists()) {
            file.delete();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            onError(false, "下载失败:无法保存 " + savePath);
            return;
        }
        onEvent(HttpRequest.EVENT_ON_FINISH_FILE, file);
    }

    /**
     * 上传本地文件(multipart,文件字段名 serverKey),extra 与表单参数作为其余字段。
     * resultAsString 为 true 时以 5 号事件回调响应文本,否则以 7 号事件回调上传的文件。
     */
    public void sendRequestForPostFile(boolean showPrompt, String url, Map<String, String> extra,
                                       String localPath, String serverKey, boolean resultAsString) {
        // A null path becomes an empty one, which is not a file, so it is reported as a missing
        // file.
        File file = new File(localPath == null ? "" : localPath);
        if (!file.isFile()) {
            onError(showPrompt, "文件不存在:" + localPath);
            return;
        }
        // Parts are added in this order: extra, then bodyParams, then postData under
        // HttpRequest.POST_PARAMS, and the file last under serverKey, or "file" when serverKey is
        // empty.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        if (bodyParams != null) {
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        if (postData != null) {
            multipart.addFormDataPart(HttpRequest.POST_PARAMS, postData);
        }
        multipart.addFormDataPart(TextUtils.isEmpty(serverKey) ? "file" : serverKey, file.getName(),
                RequestBody.create(FILE_TYPE, file));
        // multipart 需要自己的 Content-Type
        headers.remove("Content-Type");
        // The removal stays in this instance's headers, so later requests from it no longer send a
        // Content-Type that was set earlier.
        Request request;
        try {
            request = newRequest(url, 1).post(multipart.build()).build();
        } catch (IllegalArgumentException e) {
            onError(showPrompt, "请求地址错误:" + url);
            return;
        }
        Logger.I(TAG, "上传 " + localPath + " -> " + url);
        Call call = client().newCall(request);
        if (sync) {
            try (Response response = call.execute()) {
                onUploadResponse(showPrompt, response, file, resultAsString);
            } catch (IOException e) {
                // Upload network and body-read failures report NO_NET, while HTTP error statuses
                // report NO_WEB in onUploadResponse.
                onError(showPrompt, Fetcher.NO_NET);
            }
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onError(showPrompt, Fetcher.NO_NET);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        onUploadResponse(showPrompt, response, file, resultAsString);
                    } catch (IOException e) {
                        onError(showPrompt, Fetcher.NO_NET);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * The body is read before the status check so it can be logged on failure. On success the
     * event is either the finish-string event with the text or the finish-file event with the
     * local File that was sent.
     */
    private void onUploadResponse(boolean showPrompt, Response response, File file, boolean resultAsString) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) {
            Logger.E(TAG, "上传失败 HTTP " + response.code() + " " + text);
            onError(showPrompt, Fetcher.NO_WEB);
            return;
        }
        if (resultAsString) {
            onEvent(HttpRequest.EVENT_ON_FINISH_STRING, text);
        } else {
            onEvent(HttpRequest.EVENT_ON_FINISH_FILE, file);
        }
    }

    /**
     * The cache key is the MD5 of url + "|" + params, with null params treated as empty. So url
     * "u" with params null and with params "" share one file under cacheDir/http.
     */
    private static File cacheFile(String url, String params) {
        File dir = new File(APP.getContext().getCacheDir(), "http");
        return new File(dir, MD5.md5(url + "|" + (params == null ? "" : params)));
    }

    /**
     * Overwrites any earlier cached text. Failures are only logged, so a write error never stops
     * the finish event.
     */
    private static void writeCache(File file, String text) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e(e);
        }
    }
}
