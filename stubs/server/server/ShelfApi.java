package server;

// Stand-in for the app's backend (the UrlManager hosts): shelf endpoints. Each signed-in user's
// shelf is kept in memory; its version is the sync key that /api/front/shelf/list answers with.

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShelfApi {

    public static void register(BackendServer s) {
        ShelfApi api = new ShelfApi(s);
        s.route("/api/front/shelf/list", api::list);
        s.route("/api/front/shelf/add", api::add);
        s.route("/api/front/archive/books", api::addArchive);
        s.route("/api/front/archive/update", api::renameArchive);
        s.route("/api/front/shelf/delete", api::delete);
        s.route("/api/front/book/secret", c -> api.flag(c, "secret"));
        s.route("/api/front/shelf/top", c -> api.flag(c, "top"));
        s.route("/api/front/book-list/add/shelf", api::addBookList);
        s.route("/api/front/shelf/progress", api::progress);
    }

    private final BackendServer s;

    private ShelfApi(BackendServer s) {
        this.s = s;
    }

    private Store.Shelf shelf(Call c) throws Exception {
        JSONObject user = AccountApi.current(s, c);
        return user == null ? null : s.store.shelf(user.getLongValue("id"));
    }

    // 书架书籍：取自书籍数据
    private JSONObject shelfBook(JSONObject book, long archiveId) {
        JSONObject b = new JSONObject(true);
        b.put("bookId", book.getString("id"));
        b.put("bookName", book.getString("name"));
        b.put("bookVersion", book.getString("version"));
        b.put("bookType", book.getString("bookType"));
        b.put("bookCoverUrl", book.getString("coverUrl"));
        b.put("authors", book.getString("authors"));
        b.put("wordCount", book.getIntValue("wordCount"));
        b.put("type", book.getIntValue("type"));
        b.put("archiveId", archiveId);
        b.put("top", false);
        b.put("secret", false);
        return b;
    }

    private void list(Call c) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        c.ok(shelf.since(c.longParam(0, "synckey", "syncKey")));
    }

    /**
     * Adds the books (bookIds) to the shelf, optionally into a group (archiveId); answers
     * bookId → shelf id.
     */
    private void add(Call c) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        JSONArray ids = c.listParam("bookIds", "bookId", "ids", "id");
        if (ids.isEmpty()) {
            c.fail(400, "请选择书籍");
            return;
        }
        long archiveId = c.longParam(0, "archiveId");
        Map<String, Long> added = new LinkedHashMap<>();
        for (Object id : ids) {
            JSONObject book = s.data.book(String.valueOf(id));
            if (book == null) {
                c.fail(4004, "书籍不存在：" + id);
                return;
            }
            added.put(book.getString("id"), shelf.add(shelfBook(book, archiveId)).getLong("id"));
        }
        c.ok(added);
    }

    // 新建分组并把书移入：返回分组 id
    private void addArchive(Call c) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        String name = c.param("name", "archiveName");
        if (name == null) {
            c.fail(400, "请输入分组名称");
            return;
        }
        JSONObject archive = shelf.addArchive(name);
        for (Object id : c.listParam("bookIds", "ids")) {
            JSONObject book = shelf.find(String.valueOf(id));
            if (book != null) shelf.touch(book, "archiveId", archive.getLong("archiveId"));
        }
        c.ok(archive.getLong("archiveId"));
    }

    private void renameArchive(Call c) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        JSONObject archive = shelf.archives.get(c.longParam(-1, "archiveId", "id"));
        String name = c.param("name", "archiveName");
        if (archive == null || name == null) {
            c.fail(4004, "分组不存在");
            return;
        }
        shelf.touchArchive(archive, name);
        c.ok(true);
    }

    /**
     * Removes books (shelf ids or book ids) and groups (archiveIds; their books go back to no
     * group).
     */
    private void delete(Call c) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        for (Object id : c.listParam("ids", "bookIds", "bookId", "id")) {
            JSONObject book = shelf.find(String.valueOf(id));
            if (book != null) shelf.remove(book);
        }
        for (Object id : c.listParam("archiveIds", "archiveId")) {
            long archiveId = Long.parseLong(String.valueOf(id));
            for (JSONObject book : shelf.books.values().toArray(new JSONObject[0])) {
                if (book.getLongValue("archiveId") == archiveId) shelf.touch(book, "archiveId", 0L);
            }
            shelf.removeArchive(archiveId);
        }
        c.ok(true);
    }

    // 私密 / 置顶：参数同名标记，缺省为 true
    private void flag(Call c, String key) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        String value = c.param(key, "status", "type");
        boolean on = value == null || value.equals("1") || value.equalsIgnoreCase("true");
        for (Object id : c.listParam("ids", "bookIds", "bookId", "id")) {
            JSONObject book = shelf.find(String.valueOf(id));
            if (book != null) shelf.touch(book, key, on);
        }
        c.ok(true);
    }

    // 阅读进度：记在书架上的书上（章节、段落、元素、进度），不在书架时答 false
    private void progress(Call c) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        JSONObject book = shelf.find(String.valueOf(c.param("bookId")));
        if (book == null) {
            c.ok(false);
            return;
        }
        synchronized (shelf) {
            book.put("chapterId", c.param("chapterId"));
            book.put("paragraphIndex", c.longParam(0, "paragraphIndex"));
            book.put("elementIndex", c.longParam(0, "elementIndex"));
        }
        shelf.touch(book, "progress", c.param("progress"));
        c.ok(true);
    }

    private void addBookList(Call c) throws Exception {
        Store.Shelf shelf = shelf(c);
        if (shelf == null) return;
        JSONArray ids = s.data.booklists.getJSONArray(c.param("id"));
        if (ids == null) {
            c.fail(4004, "书单不存在");
            return;
        }
        for (Object id : ids) {
            JSONObject book = s.data.book(String.valueOf(id));
            if (book != null) shelf.add(shelfBook(book, 0));
        }
        c.ok(true);
    }
}
