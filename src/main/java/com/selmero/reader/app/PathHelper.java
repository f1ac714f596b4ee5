/*
 * Builds string paths for the reader's storage from three roots: the app's external files
 * directory in BOOK_BASE_PATH, its external cache directory in BOOK_BASE_CACHE_PATH, and the
 * shared storage directory from SdcardUtil. init resolves the first two once, creates the standard
 * folders and marks the book folder with .nomedia. Getters built on BOOK_BASE_PATH call init
 * first; the cache-based getters do not, so they rely on an earlier successful init. Per-book
 * paths hang off getBookPath, for example key "k" gives BOOK_BASE_PATH + "/Books/k/Chapter".
 */
package com.selmero.reader.app;

import android.annotation.SuppressLint;

import plugin.ReflectUtil;

import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.SdcardUtil;

import java.io.File;
import java.io.IOException;

@SuppressLint("SdCardPath")
public class PathHelper {
    public static final String FOLDER_NAME = "meta";
    /**
     * Set only by init; null before it succeeds.
     */
    public static String BOOK_BASE_CACHE_PATH;
    public static String BOOK_BASE_PATH;
    /**
     * Appended to the Catalogue folder, so a book's catalogue file ends in "/Catalogue/toc".
     */
    public static String CATALOGUE_TAG = "/toc";
    public static String SOURCE_CATALOGUE_TAG = "OEBPS/toc.ncx";
    public static String SOURCE_CHAPTER_TAG = "OEBPS/Text";
    public static String SOURCE_IMAGE_TAG = "OEBPS/Images";
    /**
     * Volatile so isInit can read it without taking the lock.
     */
    private static volatile boolean isInit = false;

    public static String createTmpPathName(String originPath) {
        // Example: "a.epub" becomes "a.epub.tmp".
        return originPath + ".tmp";
    }

    public static String getApkDownloadPath() {
        init();
        return BOOK_BASE_PATH + "/apk/";

    }

    public static String getBookAiIntroductionFile(String bookKey) {
        return getBookPath(bookKey) + "/aiIntroduction";
    }

    public static String getBookAiOutlineFile(String bookKey) {
        return getBookPath(bookKey) + "/aiOutline";

    }

    public static String getBookAiSummaryFile(String bookKey) {
        return getBookPath(bookKey) + "/aiSummary";

    }

    public static String getBookCachePath(String bookKey) {
        return getBookPath(bookKey) + "/Cache";
    }

    public static String getBookCatalogueFile(String bookKey) {
        return getBookPath(bookKey) + "/Catalogue" + CATALOGUE_TAG;
    }

    public static String getBookCataloguePath(String bookKey) {
        return getBookPath(bookKey) + "/Catalogue";
    }

    public static String getBookDir() {
        return SdcardUtil.getStorageDir() + FOLDER_NAME + "/books/";
    }

    public static String getBookInfoFile(String bookKey) {
        return getBookPath(bookKey) + "/info";
    }

    public static String getBookNoteDirs(String bookKey, long bookPresentId) {
        // Example: key "k" and id 7 give BOOK_BASE_PATH + "/Books/k/note/7/".
        return getBookPath(bookKey) + "/note/" + bookPresentId + "/";
    }

    public static String getBookPath(String bookKey) {
        init();
        // The key is appended directly; getMetaBookDir already ends with a slash.
        return getMetaBookDir() + bookKey;
    }

    public static String getBookSourcePath(String bookKey) {
        return getBookPath(bookKey) + "/Source";
    }

    public static String getBookStopImage() {
        init();
        return BOOK_BASE_PATH + "/stop/";
    }

    public static String getCertificate(String bookKey) {
        return getBookPath(bookKey) + "/.c";
    }

    public static String getChapterDIRPath(String bookKey) {
        return getBookPath(bookKey) + "/Chapter";
    }

    public static String getChapterImgDIRPath(String bookKey) {
        return getChapterDIRPath(bookKey) + "/images/";
    }

    public static String getChapterPath(String bookKey, String chapterKey) {
        return getBookPath(bookKey) + "/Chapter/" + chapterKey;
    }

    public static String getChapterPath(String bookKey, String chapterKey, String tag) {
        // Example: key "k", chapter "c" and tag "html" give .../Books/k/Chapter/c.html.
        return getBookPath(bookKey) + "/Chapter/" + chapterKey + "." + tag;
    }

    public static String getCloudCachePath() {
        // Built from the package name as a fixed internal-storage path rather than from a context
        // directory call.
        return "/data/data/" + APP.getPackageName() + "/cache/cloudCache";
    }

    public static String getDexCacheParentDirectPath() {
        return ReflectUtil.getDexCacheDir();
    }

    public static String getExternalBookDir() {
        return SdcardUtil.getStorageDir() + FOLDER_NAME + "/externalBooks/";
    }

    public static String getExternalCacheDir() {
        // Returns null until init has set the cache root.
        return BOOK_BASE_CACHE_PATH;
    }

    public static String getFontDirs() {
        init();
        return BOOK_BASE_PATH + "/font/";
    }

    public static String getImageDIRPath(String bookKey) {
        return getBookPath(bookKey) + "/Images";
    }

    public static String getImageSaveDir() {
        return SdcardUtil.getStorageDir() + FOLDER_NAME + "/saveImage/";
    }

    public static String getImageSaveDirs() {
        // Reads the cache root directly without calling init first.
        return BOOK_BASE_CACHE_PATH + "/saveImage/";
    }

    public static String getInnerBookDir() {
        init();
        // Lies under the app's external files directory, unlike getBookDir, which uses shared
        // storage.
        return BOOK_BASE_PATH + "/meta/books/";
    }

    public static String getInsidePluginPath() {
        return ReflectUtil.getInsidePluginDir();
    }

    public static String getLogDirs() {
        init();
        return BOOK_BASE_PATH + "/logs/";
    }

    public static String getMetaBookDir() {

        init();
        return BOOK_BASE_PATH + "/Books/";
    }

    public static String getNoteDirs() {
        init();
        return BOOK_BASE_PATH + "/note/";
    }

    public static String getPluginBaseDir() {
        return SdcardUtil.getStorageDir() + FOLDER_NAME + "/plugins/";
    }

    public static String getScreensaverPath() {
        init();
        return BOOK_BASE_PATH + "/screensaver/";

    }

    public static String getWebViewCacheDir() {
        return getExternalCacheDir() + File.separator + "webview" + File.separator;
    }

    public static synchronized void init() {
        if (isInit) return;
        // When external storage is unavailable the method returns without setting the flag, so a
        // later call tries again.
        File file = APP.getContext().getExternalFilesDir("");
        if (file == null) return;
        // The flag is set before the createDir calls because those getters call init() themselves
        // and would otherwise recurse. Other threads wait for the base paths on the lock.
        isInit = true;
        BOOK_BASE_PATH = file.getAbsolutePath();
        BOOK_BASE_CACHE_PATH = APP.getContext().getExternalCacheDir().getAbsolutePath();
        FileUtil.createDir(getLogDirs());
        FileUtil.createDir(getFontDirs());
        FileUtil.createDir(getNoteDirs());
        FileUtil.createDir(getBookStopImage());
        FileUtil.createDir(getDexCacheParentDirectPath());
        FileUtil.createDir(getMetaBookDir());
        // The .nomedia marker keeps media scanners out of the book folder; a creation failure is
        // only printed.
        File nomedia = new File(getMetaBookDir(), ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isInternalBook(String path) {
        if (path == null) return false;
        // A plain prefix test: "/data/data/x/b" is internal, an external-storage path is not, and
        // null is not.
        return path.startsWith("/data/data/");
    }

    public static String getNoteDirs(long bookPresentId) {
        // Example: id 3 gives BOOK_BASE_PATH + "/note/3/".
        return getNoteDirs() + bookPresentId + "/";

    }
}
