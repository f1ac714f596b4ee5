package com.selmero.reader.ui.view;

import android.text.TextUtils;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.ScreensaverServiceInfo;
import com.selmero.reader.util.Logger;

import java.io.File;
import java.util.List;

/**
 * Takes the screensaver config: stores the interval ("ssit"), downloads a new version's images
 * into the screensaver folder "/v" + version, and only when all of them are there switches the
 * version ("ssv") and the sync key ("sssk"), so a failed download is tried again next time.
 */
public class ScreensaverFetchListener extends Fetcher.OnFetchFinishListener<NetInfo<ScreensaverServiceInfo>> {

    private static final String TAG = "保存测试屏保";

    public ScreensaverFetchListener() {
    }

    @Override
    public void showView(NetInfo<ScreensaverServiceInfo> data, boolean isCache) {
        if (data == null || data.getCode() != 0 || data.getData() == null)
            return;
        ScreensaverServiceInfo info = data.getData();
        SmallDataManager store = SmallDataManager.getInstance();
        // 切换间隔，单位秒
        if (info.getInterval() > 0)
            store.putInt("ssit", info.getInterval());
        int version = info.getVersion();
        if (version <= 0 || version == store.getInt("ssv", 0))
            return;
        List<String> images = info.getImages();
        if (images == null || images.isEmpty())
            return;
        String dir = PathHelper.getScreensaverPath() + "/v" + version;
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Logger.E(TAG, "无法创建目录：" + dir);
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            String url = images.get(i);
            if (TextUtils.isEmpty(url))
                continue;
            File file = new File(folder, fileName(i, url));
            if (!file.exists() || file.length() == 0)
                ScreensaverView.downloadFile(url, file.getAbsolutePath());
            if (!file.exists() || file.length() == 0) {
                Logger.E(TAG, "下载失败：" + url);
                return;
            }
        }
        store.putInt("ssv", version);
        if (!TextUtils.isEmpty(info.getSynckey()))
            store.putString("sssk", info.getSynckey());
        Logger.I(TAG, "屏保更新到版本" + version + "，共" + images.size() + "张");
    }

    /**
     * The index keeps the order; the extension is the URL's when it is one the view reads.
     */
    private static String fileName(int index, String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        String lower = path.toLowerCase();
        String ext = ".jpg";
        for (String e : new String[]{".png", ".jpg", ".jpeg", ".webp"}) {
            if (lower.endsWith(e)) {
                ext = e;
                break;
            }
        }
        return String.format("%03d%s", index, ext);
    }
}
