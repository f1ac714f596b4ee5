/*
 * Keeps the local shelf database in step with the server. requestShelfData_thread sends the stored
 * user sync key, and ShelfDataFetcher parses the reply and sets each book's source from its type.
 * When the bean reports an update, updateLocal passes on the new sync key and merges books and
 * groups, keeping a server record only when it is missing locally or newer, then deletes removed
 * ids. Other members post single shelf actions, fetch inner-book update data with a separate sync
 * key, and copy a cover image out of a book zip.
 */
package com.selmero.reader.fetcher;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.account.NetState;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.ShelfGroup;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.key.KEY;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.ShelfDataBean;
import com.selmero.reader.model.bean.UpdateBookDataBean;
import com.selmero.reader.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 我的书架
 */
public class Shelf {

    /**
     * Public entry point for merging a parsed shelf bean into local storage; from is passed
     * through to insert_book as its type.
     */
    public static void updateLocalData(ShelfDataBean shelf_bean, int from) {
        updateLocal(shelf_bean, from);
    }


    /**
     * Shorthand for insert_book with type 0.
     */
    private static void insert_book(List<ShelfBook> shelf_books) {
        insert_book(shelf_books, 0);

    }

    /**
     * Collects the books that pass the time check, stamps each with the current user id, syncs its
     * reading progress, then inserts the batch in one call.
     */
    private static void insert_book(List<ShelfBook> shelf_books, int type) {
        String userId = ShelfDataManager.getInstance().getUserId();
        List<ShelfBook> books = new ArrayList<>();
        for (ShelfBook book : shelf_books) {
            ShelfBook localBook = ShelfDataManager.getInstance().
                    queryShelf_book(book.getBookId(), book.getBookVersion());
            // A local copy is looked up by book id and version. Example: stored updateTime 100 and
            // server 120 means the book is inserted; both 120 means it is skipped, so replaying
            // the same reply changes nothing.
            if (localBook == null || localBook.getUpdateTime() < book.getUpdateTime()) {
                book.setUserId(userId);
                //同步阅读进度
                ReaderDataManager.getInstance().syncBookProgress(book);
                books.add(book);
            }
        }
        // The database call is skipped when no book passed the check.
        if (!books.isEmpty()) {
            ShelfDataManager.getInstance().insertNetBooks_local(books);
        }
    }

    /**
     * Each id is deleted with a separate call.
     */
    private static void delete_books(List<Long> removedBooks) {
        for (Long book_id : removedBooks) {
            ShelfDataManager.getInstance().deleteShelf_book_local(book_id);
        }
    }

    /**
     * Same rule as insert_book, except a group is matched by archive id alone and no progress sync
     * runs.
     */
    private static void insert_archives(List<ShelfGroup> shelf_archives) {
        String userId = ShelfDataManager.getInstance().getUserId();
        List<ShelfGroup> archives = new ArrayList<>();
        for (ShelfGroup archive : shelf_archives) {
            ShelfGroup localArchive = ShelfDataManager.getInstance().queryShelf_group(archive.getArchiveId());
            if (localArchive == null || localArchive.getUpdateTime() < archive.getUpdateTime()) {
                //比对更新时间
                archive.setUserId(userId);
                archives.add(archive);
            }
        }
        if (!archives.isEmpty()) {
            ShelfDataManager.getInstance().insertNetGroups_local(archives);
        }
    }

    private static void delete_archives(List<Long> shelf_archives) {
        for (Long archives_id : shelf_archives) {
            ShelfDataManager.getInstance().deleteShelf_group_local(archives_id);
        }
    }

    /**
     * The sync key is handed to UserDataManager before any merge step runs.
     */
    private static void updateLocal(ShelfDataBean shelfDataBean, int from) {
        UserDataManager.getInstance().syncKey(shelfDataBean.getSynckey());
        List<ShelfBook> books = shelfDataBean.getBooks();
        if (books != null && !books.isEmpty()) {
            // Full, new and updated lists all go through the same time check, so a book present in
            // several lists is inserted only once it is newer than the stored copy.
            insert_book(books, from);
        }

        List<ShelfGroup> archives = shelfDataBean.getArchives();
        if (archives != null && !archives.isEmpty()) {
            insert_archives(archives);
        }

        List<ShelfBook> new_books = shelfDataBean.getNewBooks();
        if (new_books != null && !new_books.isEmpty()) {
            insert_book(new_books, from);
        }

        List<ShelfGroup> new_archives = shelfDataBean.getNewArchives();
        if (new_archives != null && !new_archives.isEmpty()) {
            insert_archives(new_archives);
        }

        List<ShelfBook> updateBooks = shelfDataBean.getUpdateBooks();
        if (updateBooks != null && !updateBooks.isEmpty()) {
            insert_book(updateBooks, from);
        }

        List<ShelfGroup> update_archives = shelfDataBean.getUpdateArchives();
        if (update_archives != null && !update_archives.isEmpty()) {
            insert_archives(update_archives);
        }

        // Deletions run after all inserts, so an id that is both updated and removed ends up
        // removed.
        List<Long> removedBooks = shelfDataBean.getRemovedBooks();
        if (removedBooks != null && !removedBooks.isEmpty()) {
            delete_books(removedBooks);
        }

        List<Long> removedArchives = shelfDataBean.getRemovedArchives();
        if (removedArchives != null && !removedArchives.isEmpty()) {
            delete_archives(removedArchives);
        }
    }

    /**
     * Runs the request synchronously (setSync(true)), so it must be called off the main thread;
     * the two log lines report whether each step runs on the main looper.
     */
    public static void requestShelfData_thread(final Fetcher.OnFetchFinishListener<Boolean> listener) {
        Logger.I("测试显示", "s1===" + (Looper.getMainLooper() == Looper.myLooper()));
        // SHELF_STATE becomes 1 here and goes back to 0 only when a reply carries data; an error
        // or a null data field leaves it at 1.
        NetState.SHELF_STATE = 1;
        long syncKey = UserDataManager.getInstance().getSyncKey();
        HashMap<String, String> params = new HashMap<>();
        // The user sync key is sent as a string parameter, unlike the inner-book request, which
        // puts its key as a number inside a JSON body.
        params.put("synckey", String.valueOf(syncKey));
        new Fetcher.Build<NetInfo<ShelfDataBean>>()
                .setParams(params)
                .setSync(true)
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<ShelfDataBean>>() {
                    @Override
                    public void showError(int errorCode, String msg) {
                        if (listener != null) {
                            listener.showError(errorCode, msg);
                        }
                    }

                    @Override
                    public void showView(NetInfo<ShelfDataBean> shelf_info, boolean isCache) {
                        // The listener receives only this flag, never the parsed data. It stays
                        // false when data is null or when bean.update() returns false, and isCache
                        // is always passed as false.
                        boolean updated = false;
                        if (shelf_info.getData() != null) {
                            Logger.I("测试显示", "s2===" + (Looper.getMainLooper() == Looper.myLooper()));
                            NetState.SHELF_STATE = 0;
                            final ShelfDataBean bean = shelf_info.getData();
                            updated = bean.update();
                            if (updated) {
                                // Local storage is touched only when the bean reports a change;
                                // this path passes 0 as from.
                                Shelf.updateLocalData(bean, 0);
                            }
                        }
                        if (listener != null) {
                            listener.showView(updated, false);
                        }
                    }
                })
                .build(ShelfDataFetcher.class)
                .fetch_Get(UrlManager.getBasePath() + "/api/front/shelf/list");
    }

    /**
     * Posts the book-list id and parses the reply with a lambda, not a Fetcher subclass. setSync
     * is not called here, unlike the shelf list request.
     */
    public static void booklistAddBookShelf(String bookId,
                                            final Fetcher.OnFetchFinishListener<NetInfo<Boolean>> listener) {
        Fetcher.Build<NetInfo<Boolean>> build = new Fetcher.Build<NetInfo<Boolean>>()
                .setParams("id", bookId)
                .setOnFetchListener(listener);
        build.build(json ->
                JSON.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/book-list/add/shelf");
    }

    /**
     * 把压缩包内的封面解压并复制到书籍目录下
     */
    public static String copyBookCover(String uniqueKey, String zipPath) {
        // Any failure returns null instead of a path, including a zip with no cover.png entry or
        // an unreadable file. The cover always lands at the book path plus /cover/cover.png,
        // overwriting any existing file. The zip and the cover file are closed on every path.
        String innerZipCoverName = "cover.png";
        try (ZipFile zf = new ZipFile(zipPath)) {
            // When the zip has no cover.png, getEntry returns null and getInputStream throws on
            // it; the catch below then returns null.
            ZipEntry zipEntry = zf.getEntry(innerZipCoverName);
            InputStream in = zf.getInputStream(zipEntry);
            //将zip包中的封面写到书籍目录
            String cover = com.selmero.reader.app.PathHelper.getBookPath(uniqueKey) + "/cover/cover.png";
            File outFile = new File(cover);
            // The cover folder is created when missing. The mkdirs result is not checked, so a
            // failure shows up as an exception from opening the output stream.
            if (!outFile.getParentFile().isDirectory())
                outFile.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(outFile);
            byte[] temp = new byte[1024];
            int i = 0;
            // Try-with-resources on the existing variable closes the output stream even when a
            // read or write throws.
            try (out) {
                // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                while ((i = in.read(temp, 0, temp.length)) != -1) {
                    out.write(temp, 0, i);
                }
            }
            in.close();
            // Returns the same absolute path string that was written to.
            return cover;
        } catch (Exception e) {
            return null;
        }
    }

    public static void requestInnerShelfData_thread(final Fetcher.OnFetchFinishListener<NetInfo<UpdateBookDataBean>> listener) {
        // The inner-book sync key is kept under INNER_UPDATE_KEY, apart from the user sync key
        // used by the shelf list. This method only reads it. Called on a worker thread, so the
        // request is synchronous.
        long sync_key = SmallDataManager.getInstance().getLong(KEY.INNER_UPDATE_KEY);
        JSONObject object = new JSONObject();
        // The key is placed as a number inside the JSON body, which travels as one string under
        // params with a JSON content-type header.
        object.put("synckey", sync_key);
        Map<String, String> head = new HashMap<>();
        head.put("Content-Type", "application/json");
        Map<String, String> params = new HashMap<>();
        params.put("params", object.toJSONString());
        new Fetcher.Build<NetInfo<UpdateBookDataBean>>()
                .setParams(params)
                .setCacheType(CacheMode.NET_ONLY)
                .setHeadParams(head)
                .setSync(true)
                .setOnFetchListener(listener)
                .setPostParamsType(0)
                .build(UpdateBooksDataFetcher.class)
                .fetch_Post(UrlManager.getBasePath() + "/api/front/book/inner/update");
    }

    /**
     * Parses the shelf list reply and sets bookSource on books in the full, updated and new lists
     * before the listener sees them; group lists and removed ids are left as parsed.
     */
    public static class ShelfDataFetcher extends Fetcher<NetInfo<ShelfDataBean>> {

        public ShelfDataFetcher(Build<NetInfo<ShelfDataBean>> build) {
            super(build);
        }

        @Override
        public NetInfo<ShelfDataBean> parse(String json) {
            Logger.I("测试书架数据", json);
            NetInfo<ShelfDataBean> parse = JSON.parseObject(json, new TypeReference<NetInfo<ShelfDataBean>>() {
            });
            // A null parse result or null data is returned unchanged, so the listener's null check
            // on data handles it.
            if (parse != null) {
                if (parse.getData() != null) {
                    ShelfDataBean shelf_bean = parse.getData();
                    updateBookType(shelf_bean.getBooks());
                    updateBookType(shelf_bean.getUpdateBooks());
                    updateBookType(shelf_bean.getNewBooks());
                }
            }
            return parse;
        }

        /**
         * Maps type to bookSource: 20 to 4, 30 to 5, and any other type to 0. For example, a book
         * of type 30 gets source 5, and one of type 10 gets 0. Null or empty lists are skipped.
         */
        private void updateBookType(List<ShelfBook> shelf_books) {
            if (shelf_books != null && !shelf_books.isEmpty()) {
                for (ShelfBook shelf_book : shelf_books) {
                    int type = shelf_book.getType();
                    if (type == 20) {
                        shelf_book.setBookSource(4);
                    } else if (type == 30) {
                        shelf_book.setBookSource(5);
                    } else {
                        shelf_book.setBookSource(0);
                    }
                }
            }
        }
    }

    /**
     * Logs the raw reply and parses it with no type mapping; the requestInnerShelfData_thread
     * listener receives the result as is.
     */
    public static class UpdateBooksDataFetcher extends Fetcher<NetInfo<UpdateBookDataBean>> {
        public UpdateBooksDataFetcher(Build<NetInfo<UpdateBookDataBean>> build) {
            super(build);
        }

        @Override
        public NetInfo<UpdateBookDataBean> parse(String json) {
            Logger.I("测试书架数据", json);
            return JSON.parseObject(json, new TypeReference<NetInfo<UpdateBookDataBean>>() {
            });
        }
    }

    /**
     * Each fetcher below binds one endpoint and HTTP method to fetch() and parses the reply into
     * its declared NetInfo type. Here the reply data is a map from strings to longs.
     */
    public static class AddShelfFetcher extends Fetcher<NetInfo<Map<String, Long>>> {
        public AddShelfFetcher(Build<NetInfo<Map<String, Long>>> build) {
            super(build);
        }

        public void fetch() {
            fetch_Post(UrlManager.getBasePath() + "/api/front/shelf/add");
        }

        @Override
        public NetInfo<Map<String, Long>> parse(String json) {
            return JSON.parseObject(json, new TypeReference<NetInfo<Map<String, Long>>>() {
            });
        }
    }

    /**
     * The reply data is a single Long.
     */
    public static class AddShelfGroupFetcher extends Fetcher<NetInfo<Long>> {
        public AddShelfGroupFetcher(Build<NetInfo<Long>> build) {
            super(build);
        }

        public void fetch() {
            fetch_Post(UrlManager.getBasePath() + "/api/front/archive/books");
        }

        @Override
        public NetInfo<Long> parse(String json) {
            return JSON.parseObject(json, new TypeReference<NetInfo<Long>>() {
            });
        }
    }

    /**
     * Unlike the other fetchers, this one uses PUT through fetch_put.
     */
    public static class UpdateGroupNameFetcher extends Fetcher<NetInfo<Boolean>> {

        public UpdateGroupNameFetcher(Build<NetInfo<Boolean>> build) {
            super(build);
        }

        public void fetch() {
            fetch_put(UrlManager.getBasePath() + "/api/front/archive/update");
        }

        @Override
        public NetInfo<Boolean> parse(String json) {
            return JSON.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
            });
        }
    }

    /**
     * Sends a DELETE through fetch_Delete and expects a Boolean result.
     */
    public static class DeleteShelfFetcher extends Fetcher<NetInfo<Boolean>> {
        public DeleteShelfFetcher(Build<NetInfo<Boolean>> build) {
            super(build);
        }

        public void fetch() {
            fetch_Delete(UrlManager.getBasePath() + "/api/front/shelf/delete");
        }

        @Override
        public NetInfo<Boolean> parse(String json) {
            return JSON.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
            });
        }
    }

    /**
     * Posts to the secret endpoint and expects a Boolean result.
     */
    public static class PrivateShelfFetcher extends Fetcher<NetInfo<Boolean>> {
        public PrivateShelfFetcher(Build<NetInfo<Boolean>> build) {
            super(build);
        }

        public void fetch() {
            fetch_Post(UrlManager.getBasePath() + "/api/front/book/secret");
        }

        @Override
        public NetInfo<Boolean> parse(String json) {
            return JSON.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
            });
        }
    }


    /**
     * Posts to the shelf top endpoint and expects a Boolean result.
     */
    public static class TopShelfFetcher extends Fetcher<NetInfo<Boolean>> {
        public TopShelfFetcher(Build<NetInfo<Boolean>> build) {
            super(build);
        }

        public void fetch() {
            fetch_Post(UrlManager.getBasePath() + "/api/front/shelf/top");
        }

        @Override
        public NetInfo<Boolean> parse(String json) {
            return JSON.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
            });
        }
    }
}
