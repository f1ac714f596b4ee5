/*
 * Imports book files into the shelf table and reports progress to a Handler. importBooks walks a
 * directory tree for files ending in epub, pdf or txt and drops those whose derived id is already
 * stored. It inserts one shelf row per remaining file under the inner user id and posts a progress
 * message after each file, whether or not the insert worked. showProgressDialog turns those values
 * into a non-cancelable dialog, and netUpdateInnerBook starts the download service only when a day
 * has passed since the mark kept in SmallDataManager.
 */
package com.selmero.reader.data.external;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import com.selmero.reader.app.APP;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.key.KEY;
import com.selmero.reader.service.BookDownloadService;
import com.selmero.reader.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部书籍导入：把书籍目录（内置书目录、U 盘）里的 epub/pdf/txt 作为内置书放进书架表，
 * 进度以消息 9898989（obj 为 int[]{已导入, 总数}）发给导入监听；并按天触发内置书网络更新
 */
public class ExternalImportManager {
    private static final String TAG = "ExternalImportManager";
    public static final int MSG_IMPORT_PROGRESS = 9898989;
    private static final String[] BOOK_TYPES = {"epub", "pdf", "txt"};
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;

    private static volatile ExternalImportManager instance;
    /**
     * Read once per progress message, so replacing or clearing it takes effect from the next file
     * on.
     */
    private Handler importListener;
    private ProgressDialog progressDialog;

    public static ExternalImportManager getInstance() {
        if (instance == null) {
            synchronized (ExternalImportManager.class) {
                if (instance == null) {
                    instance = new ExternalImportManager();
                }
            }
        }
        return instance;
    }

    public void setImportListener(Handler handler) {
        importListener = handler;
    }

    /**
     * 清除上次内置书网络更新的时间，本次启动重新检查
     */
    public void resetUpdateMark() {
        SmallDataManager.getInstance().remove(KEY.INNER_UPDATE_TIME);
    }

    /**
     * 距上次超过一天时启动内置书更新（BookDownloadService，download=update_inner_book）
     */
    public void netUpdateInnerBook() {
        long last = SmallDataManager.getInstance().getLong(KEY.INNER_UPDATE_TIME);
        long now = System.currentTimeMillis();
        // A stored time of 0 means never run or reset, so the service starts; otherwise a mark 23
        // hours old returns early, and only one at least 24 hours old starts it again.
        if (last > 0 && now - last < UPDATE_INTERVAL) {
            return;
        }
        SmallDataManager.getInstance().putLong(KEY.INNER_UPDATE_TIME, now);
        Intent intent = new Intent(APP.getContext(), BookDownloadService.class);
        intent.putExtra("download", "update_inner_book");
        APP.getContext().startService(intent);
    }

    /**
     * 内置书目录里是否有还没导入的书
     */
    public boolean scanning() {
        // Does a full directory walk plus one database lookup per candidate file, the same work
        // importBooks then repeats.
        return !findNewBooks(new File(PathHelper.getExternalBookDir())).isEmpty();
    }

    public void importInnerBooks() {
        importBooks(new File(PathHelper.getExternalBookDir()));
    }

    /**
     * 导入目录（含子目录）里还没在内置书中的书，返回导入数量
     */
    public int importBooks(File dir) {
        List<File> books = findNewBooks(dir);
        int total = books.size();
        int done = 0;
        for (File file : books) {
            ShelfBook book = new ShelfBook();
            book.setUserId(InnerDataManager.INNER_USER_ID);
            // The id comes from the file name and size, so a copy of the same file elsewhere
            // counts as already imported, and a renamed or resized file gets a new id.
            book.setBookId(bookIdOf(file));
            book.setBookVersion("1.0");
            book.setBookName(nameOf(file));
            book.setBookType(typeOf(file));
            book.setBookSource(2);
            book.setUpdateTime(file.lastModified());
            try {
                // A failed insert is logged and skipped, so done counts only stored books while
                // total still includes it; three files with one failure end at 2/3.
                InnerDataManager.getInstance().shelfBookDao.insert(book);
                done++;
            } catch (Exception e) {
                Logger.E(TAG, "导入失败:" + file + "," + e);
            }
            notifyProgress(done, total);
        }
        Logger.I(TAG, "导入完成:" + done + "/" + total);
        return done;
    }

    private void notifyProgress(int done, int total) {
        Handler handler = importListener;
        if (handler != null) {
            handler.obtainMessage(MSG_IMPORT_PROGRESS, new int[]{done, total}).sendToTarget();
        }
    }

    private List<File> findNewBooks(File dir) {
        List<File> result = new ArrayList<>();
        collect(dir, result);
        List<File> fresh = new ArrayList<>();
        for (File file : result) {
            if (InnerDataManager.getInstance().queryBook_bookId(bookIdOf(file)) == null) {
                fresh.add(file);
            }
        }
        return fresh;
    }

    private void collect(File dir, List<File> out) {
        // listFiles returns null for a missing path, a plain file or an unreadable directory, so
        // each of these adds no books.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, out);
            } else if (typeOf(file) != null) {
                out.add(file);
            }
        }
    }

    // 以文件名和大小区分一本书
    private static String bookIdOf(File file) {
        // For a file named a.epub of 1024 bytes the hashed text is a.epub1024, and its hash is
        // written in hex after the local_ prefix.
        return "local_" + Integer.toHexString((file.getName() + file.length()).hashCode());
    }

    private static String nameOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as .txt, whole instead of returning an
        // empty name.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String typeOf(File file) {
        // Lower-cased first, so BOOK.PDF counts as pdf.
        String name = file.getName().toLowerCase();
        for (String type : BOOK_TYPES) {
            if (name.endsWith("." + type)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 导入进度框：progress 为 int[]{已导入, 总数}，导完关闭
     */
    public void showProgressDialog(Activity activity, Object progress) {
        if (activity == null || activity.isFinishing() || !(progress instanceof int[])) {
            return;
        }
        int[] value = (int[]) progress;
        // Once done reaches total, as in 5/5, any open dialog is dismissed and nothing new is
        // shown.
        if (value[0] >= value[1]) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        // A dialog built for a different activity is dismissed and rebuilt on the current one; it
        // is not cancelable, so only a completed count closes it.
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage("正在导入书籍 " + value[0] + "/" + value[1]);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
