/*
 * Lazily created singleton that turns a request intent into a start of BookDownloadService and
 * relays progress messages back to one registered Handler. enqueue builds the service intent and
 * adds a download extra of the form id_suffix only when the request carries a download_id. send
 * posts to whichever Handler is currently registered and drops the message when none is.
 */
package download;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.selmero.reader.app.APP;
import com.selmero.reader.service.BookDownloadService;
import com.selmero.reader.util.Logger;

/**
 * 书籍下载：把下载交给 BookDownloadService（extra download = "书号_作者号"），下载进度发给登记的监听
 */
public class DownloadManager {
    private static volatile DownloadManager instance;
    private Handler listener;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 没有 download_id 时只启动服务，恢复未完成的下载
     */
    public void enqueue(Intent intent) {
        Intent service = new Intent(APP.getContext(), BookDownloadService.class);
        // Example: download_id "12" with href "12_7" passes "12_7". With href "34_1" or no href it
        // passes "12_0", so the extra always starts with the requested id.
        String id = intent == null ? null : intent.getStringExtra("download_id");
        if (!TextUtils.isEmpty(id)) {
            String href = intent.getStringExtra("href");
            service.putExtra("download", href != null && href.startsWith(id + "_") ? href : id + "_0");
        }
        Logger.I("DownloadManager", "enqueue=" + id);
        APP.getContext().startService(service);
    }

    public void registerListener(Handler handler) {
        listener = handler;
    }

    public void unregisterListener() {
        listener = null;
    }

    public void send(int what, Object obj) {
        // Reads the field once, so an unregister between the null check and the call cannot cause
        // a null dereference.
        Handler handler = listener;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
