/*
 * Imports books from a mounted USB directory on a background pool. When at least one book came in,
 * it moves the internal books to the shelf and shows the count in a toast; a null uri or path only
 * logs the removal.
 */
package com.selmero.reader.data.external;

import android.net.Uri;

import com.selmero.reader.app.APP;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.inner.LocalEpubAnalysis;
import com.selmero.reader.util.Logger;

import java.io.File;

/**
 * U 盘插入（uri 为挂载目录）时导入其中的书并放上书架；uri 为 null 表示已拔出
 */
public class UsbInsertionManager {
    private static volatile UsbInsertionManager instance;

    public static UsbInsertionManager getInstance() {
        if (instance == null) {
            synchronized (UsbInsertionManager.class) {
                if (instance == null) {
                    instance = new UsbInsertionManager();
                }
            }
        }
        return instance;
    }

    public void call(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            Logger.I("UsbInsertionManager", "U盘已移除");
            return;
        }
        File dir = new File(uri.getPath());
        // The import runs on LocalEpubAnalysis's start pool, so call returns before any file is
        // read; the shelf update and toast follow on that same worker, and only when count is
        // above zero.
        LocalEpubAnalysis.getStartPool().execute(() -> {
            int count = ExternalImportManager.getInstance().importBooks(dir);
            if (count > 0) {
                InnerDataManager.getInstance().innerBookToShelf();
                APP.showToast("已从U盘导入" + count + "本书");
            }
        });
    }
}
