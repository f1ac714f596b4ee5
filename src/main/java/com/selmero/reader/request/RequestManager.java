/*
 * Runs background jobs, chosen by a type code, on the one worker thread of a lazily created
 * singleton. The auto-download code starts the download service. The read-time code gathers the
 * records with status 1 changed since the last upload, posts them as JSON, and stores the newest
 * record time only when the post succeeds, so the next run skips those records. Unknown codes are
 * only logged.
 */
package com.selmero.reader.request;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.app.APP;
import com.selmero.reader.dao.ReaderTimeOrProgressManager;
import com.selmero.reader.dao.bean.ReaderTimeOrProgress;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.service.BookDownloadService;
import com.selmero.reader.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台请求队列: 按类型码依次在一个后台线程执行
 */
public class RequestManager {
    private static final String TAG = "后台请求";
    // 自动下载: 启动下载服务,继续未完成的书籍下载
    public static final int TYPE_AUTO_DOWNLOAD = -1;
    // 上传阅读时长
    public static final int TYPE_READ_TIME = 16;
    // 已上传的阅读时长记录的最后更新时间
    public static final String READ_TIME_UPLOAD_KEY = "r_t_u";

    /**
     * volatile so that a thread taking the fast path in getInstance sees a fully built object.
     */
    private static volatile RequestManager instance;
    /**
     * One worker thread: jobs run one after another in the order they were sent, never at the same
     * time.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        // Checked again inside the lock, so two threads that race past the first check still
        // create only one instance.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void sendRequest(int type) {
        // type is captured now, but the switch runs later on the worker thread.
        queue.execute(() -> {
            switch (type) {
                case TYPE_AUTO_DOWNLOAD:
                    Context context = APP.getContext();
                    context.startService(new Intent(context, BookDownloadService.class));
                    break;
                case TYPE_READ_TIME:
                    uploadReadTime();
                    break;
                default:
                    Logger.E(TAG, "未知请求类型:" + type);
                    break;
            }
        });
    }

    /**
     * 上传上次上传之后更新过的阅读记录(状态 1),成功后记下其中最大的更新时间
     */
    private void uploadReadTime() {
        long uploaded = SmallDataManager.getInstance().getLong(READ_TIME_UPLOAD_KEY);
        List<ReaderTimeOrProgress> records = ReaderTimeOrProgressManager.getInstance().queryReaderTimeOrProgress(1);
        JSONArray array = new JSONArray();
        long last = uploaded;
        if (records != null) {
            for (ReaderTimeOrProgress record : records) {
                // Records no newer than the stored time were sent before. Example: with a stored
                // time of 1000 and records at 900, 1200 and 1500, two records are sent and last
                // becomes 1500.
                if (record.getTime() <= uploaded) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("bookId", record.getBookId());
                item.put("bookType", record.getBookType());
                item.put("bookVersion", record.getBookVersion());
                item.put("chainId", record.getChainId());
                item.put("readerType", record.getReaderType());
                item.put("readerDate", record.getReaderDate());
                item.put("readerMinute", record.getReaderMinute());
                item.put("readerTime", record.getReaderTime());
                array.add(item);
                last = Math.max(last, record.getTime());
            }
        }
        // When nothing is new, no request is sent and the stored time stays the same.
        if (array.isEmpty()) {
            Logger.I(TAG, "没有需要上传的阅读时长");
            return;
        }
        // Copied into a final local so the listener below can read it.
        final long lastTime = last;
        JSONObject body = new JSONObject();
        body.put("records", array);
        // Built as a synchronous post with the default headers and the records as a JSON body.
        new Fetcher.Build<NetInfo<Object>>()
                .setSync(true)
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(body.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {
                    @Override
                    public void showView(NetInfo<Object> info, boolean isCache) {
                        // Stored only in showView, so a failed post leaves the time unchanged and
                        // the same records are sent again next time.
                        SmallDataManager.getInstance().putLong(READ_TIME_UPLOAD_KEY, lastTime);
                        Logger.I(TAG, "阅读时长已上传:" + array.size() + "条");
                    }
                })
                .build(s -> JSON.parseObject(s, new TypeReference<NetInfo<Object>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/time");
    }
}
