package server;

// Stand-in for the app's backend (the UrlManager hosts): update check, books, catalogues,
// popups, texts, inner books, book search and the screensaver, from the data folder. The book key and the
// purchase check never grant anything; analytics uploads are accepted and dropped.

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ContentApi {

    public static void register(BackendServer s) {
        ContentApi api = new ContentApi(s.data);
        s.route("/api/front/anyTenant/app/version", api::version);
        s.route("/api/front/system/popup", api::popup);
        s.route("/api/front/system/text", api::text);
        s.route("/api/front/font/list", c -> c.ok(s.data.fonts));
        s.route("/api/front/book/detail", api::detail);
        s.route("/api/front/book/catalogue", api::catalogue);
        s.route("/api/front/book/scan", api::scan);
        s.route("/api/front/search/book", api::search);
        s.route("/api/front/book/purchased", api::purchased);
        s.route("/api/front/book/resource/key", api::resourceKey);
        s.route("/api/front/book/inner/update", api::innerUpdate);
        s.route("/api/front/devices/screen/saver", c -> c.ok(s.data.screensaver));
        // 阅读时长上报、设备在线：接收后丢弃
        s.route("/api/front/reading/time", c -> c.ok(null));
        s.route("/api/front/devices/online", c -> c.ok(null));
    }

    private final Data data;

    private ContentApi(Data data) {
        this.data = data;
    }

    private static double number(Object value) {
        try {
            return value == null ? 0 : Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The app version when newer than the client's versionCode; plugins whose version is newer
     * than the one in the client's pluginList; plugins marked "add" that the client lacks.
     */
    private void version(Call c) throws Exception {
        JSONObject app = data.versions.getJSONObject("app");
        JSONObject info = new JSONObject(true);
        if (app.getLongValue("versionCode") > c.longParam(0, "versionCode")) {
            info.put("appVersion", app);
            info.put("updateContent", app.getString("updateContent"));
        }
        Map<String, Double> installed = new HashMap<>();
        for (Object item : c.listParam("pluginList")) {
            if (item instanceof JSONObject) {
                installed.put(((JSONObject) item).getString("key"), number(((JSONObject) item).get("version")));
            }
        }
        JSONArray update = new JSONArray();
        JSONArray add = new JSONArray();
        JSONArray plugins = data.versions.getJSONArray("plugins");
        for (int i = 0; i < plugins.size(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            Double have = installed.get(plugin.getString("uniqueKey"));
            if (have == null) {
                if (plugin.getBooleanValue("add")) add.add(plugin);
            } else if (number(plugin.get("version")) > have) {
                update.add(plugin);
            }
        }
        info.put("updatePlugin", update);
        info.put("addPlugin", add);
        c.ok(info);
    }

    // 首页弹窗：按请求头 TenantId 过滤，没有时为默认机构
    private void popup(Call c) throws Exception {
        String header = c.header("TenantId");
        long tenantId = header != null && !header.isEmpty() ? Long.parseLong(header.trim()) : data.defaultTenant().getLongValue("tenantId");
        JSONArray list = new JSONArray();
        for (int i = 0; i < data.popups.size(); i++) {
            JSONObject popup = data.popups.getJSONObject(i);
            if (!popup.containsKey("tenantId") || popup.getLongValue("tenantId") == tenantId) {
                list.add(popup);
            }
        }
        c.ok(list);
    }

    private void text(Call c) throws Exception {
        JSONObject text = data.texts.getJSONObject(String.valueOf(c.param("key")));
        if (text == null) {
            c.fail(4004, "没有该提示");
            return;
        }
        c.ok(text);
    }

    private JSONObject book(Call c) throws Exception {
        JSONObject book = data.book(String.valueOf(c.param("bookId", "id", "bid")));
        if (book == null) {
            c.fail(4004, "书籍不存在");
        }
        return book;
    }

    private void detail(Call c) throws Exception {
        JSONObject book = book(c);
        if (book == null) return;
        JSONObject detail = new JSONObject(true);
        detail.putAll(book);
        detail.remove("chapters");
        detail.remove("code");
        c.ok(detail);
    }

    // 目录（章节列表的键为 chapter）：章节文件在 RES /assets/prod/books/{bookId}/{chapterId}.html
    private void catalogue(Call c) throws Exception {
        JSONObject book = book(c);
        if (book == null) return;
        String dir = "/assets/prod/books/" + book.getString("id") + "/";
        JSONArray chapters = new JSONArray();
        JSONArray list = book.getJSONArray("chapters");
        for (int i = 0; i < list.size(); i++) {
            JSONObject chapter = new JSONObject(true);
            chapter.put("bookId", book.getString("id"));
            chapter.put("id", list.getJSONObject(i).getString("id"));
            chapter.put("name", list.getJSONObject(i).getString("name"));
            chapter.put("url", dir + list.getJSONObject(i).getString("id") + ".html");
            chapters.add(chapter);
        }
        JSONObject catalogue = new JSONObject(true);
        catalogue.put("version", book.getString("version"));
        catalogue.put("url", dir);
        catalogue.put("chapter", chapters);
        c.ok(catalogue);
    }

    // 搜索：书名或作者含关键字的书，馆藏（library）只含本馆收藏（holding）的；每页 10 本
    private void search(Call c) throws Exception {
        String keyword = c.param("keyword");
        if (keyword == null) {
            c.fail(400, "请输入关键字");
            return;
        }
        boolean library = "library".equals(c.param("searchType"));
        int page = (int) Math.max(1, c.longParam(1, "page"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < data.books.size(); i++) {
            JSONObject book = data.books.getJSONObject(i);
            if ((book.getString("name").contains(keyword) || book.getString("authors").contains(keyword))
                    && (!library || book.getBooleanValue("holding"))) {
                JSONObject item = new JSONObject(true);
                item.put("bookName", book.getString("name"));
                item.put("authors", book.getString("authors"));
                item.put("press", book.getString("press"));
                found.add(item);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("page", page);
        result.put("list", found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10)));
        JSONObject answer = new JSONObject(true);
        answer.put("result", result);
        c.ok(answer);
    }

    // 扫码：按书籍数据中的 code（ISBN）查书
    private void scan(Call c) throws Exception {
        String code = c.param("code");
        for (int i = 0; code != null && i < data.books.size(); i++) {
            JSONObject book = data.books.getJSONObject(i);
            if (code.equals(book.getString("code"))) {
                JSONObject item = new JSONObject(true);
                item.put("type", book.getIntValue("type"));
                item.put("id", book.getString("id"));
                item.put("bookType", book.getString("bookType"));
                c.ok(item);
                return;
            }
        }
        c.fail(4004, "未找到图书");
    }

    /**
     * Purchase check: always unpaid, with the book's price.
     */
    private void purchased(Call c) throws Exception {
        JSONObject book = book(c);
        if (book == null) return;
        JSONObject info = new JSONObject(true);
        info.put("purchased", false);
        info.put("price", book.getString("price"));
        c.ok(info);
    }

    /**
     * Book resource key (licence): always refused.
     */
    private void resourceKey(Call c) throws Exception {
        c.fail(403, "没有阅读授权");
    }

    // 内置书更新：同步键是数据里最新的更新时间，只发比客户端同步键新的分组和书
    private void innerUpdate(Call c) throws Exception {
        long given = c.longParam(0, "synckey");
        long synckey = 0;
        JSONObject answer = new JSONObject(true);
        for (String list : new String[]{"archives", "books"}) {
            JSONArray newer = new JSONArray();
            for (Object item : data.inner.getJSONArray(list)) {
                long time = ((JSONObject) item).getLongValue("updateTime");
                synckey = Math.max(synckey, time);
                if (time > given) newer.add(item);
            }
            answer.put(list, newer);
        }
        answer.put("synckey", synckey);
        c.ok(answer);
    }
}
