package com.selmero.reader.dao;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.Logger;

import java.io.File;

/**
 * 离线下载的书籍：BookDownloadService 把章节写在 PathHelper.getChapterDIRPath(bookId) 下，
 * 该目录有文件即为已下载
 */
public class DownloadBookManager {
    //region 单例
    public static volatile DownloadBookManager instance;

    public static DownloadBookManager getInstance() {
        if (instance == null) {
            synchronized (DownloadBookManager.class) {
                if (instance == null) {
                    instance = new DownloadBookManager();
                }
            }
        }
        return instance;
    }
    //endregion

    private DownloadBookManager() {
    }

    //非空(章节目录)即为已下载
    public File query_book(String bookId) {
        File dir = new File(PathHelper.getChapterDIRPath(bookId));
        String[] files = dir.list();
        return files != null && files.length > 0 ? dir : null;
    }

    //删除所有已下载的章节
    public void removeALLRes() {
        File[] books = new File(PathHelper.getMetaBookDir()).listFiles();
        if (books == null) {
            return;
        }
        for (File book : books) {
            if (book.isDirectory()) {
                FileUtil.delete(PathHelper.getChapterDIRPath(book.getName()));
            }
        }
        Logger.I("DownloadBookManager", "已删除下载内容");
    }
}
