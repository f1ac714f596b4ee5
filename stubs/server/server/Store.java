package server;

// Stand-in for the app's backend (the UrlManager hosts): what the app posts (accounts, sign-in
// tokens, phone and WeChat bindings, tenant bindings, shelves with their sync keys), kept in
// memory so later reads return it.

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    private final Map<Long, JSONObject> users = new HashMap<>();
    private final Map<String, Long> accounts = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> phones = new HashMap<>();
    private final Map<String, Long> wechat = new HashMap<>();
    private final Map<Long, Shelf> shelves = new HashMap<>();
    private long nextUserId = 10001;

    public synchronized JSONObject findAccount(String key) {
        Long id = accounts.get(key);
        return id == null ? null : users.get(id);
    }

    /**
     * The account under key, made from the given fields the first time.
     */
    public synchronized JSONObject account(String key, JSONObject fields) {
        JSONObject user = findAccount(key);
        if (user == null) {
            user = new JSONObject(true);
            user.put("id", nextUserId++);
            user.put("status", 0);
            user.put("base", false);
            user.putAll(fields);
            users.put(user.getLong("id"), user);
            accounts.put(key, user.getLong("id"));
            String phone = user.getString("phone");
            if (phone != null) phones.put(phone, user.getLong("id"));
        }
        return user;
    }

    public synchronized JSONObject user(long id) {
        return users.get(id);
    }

    /**
     * A new sign-in: a fresh token for the user; returns the user as the app stores it.
     */
    public synchronized JSONObject signIn(JSONObject user, Data data) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getLong("id"));
        return view(user, token, data);
    }

    // 用户信息加上机构名称、应用id与令牌
    public synchronized JSONObject view(JSONObject user, String token, Data data) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(user);
        JSONObject tenant = data.tenant(user.getLongValue("tenantId"));
        if (tenant != null) {
            copy.put("tenantName", tenant.getString("name"));
            copy.put("appId", tenant.getString("appId"));
        }
        // 已归属机构的用户算作绑定了一个机构
        copy.put("tenantNum", tenant != null ? 1 : 0);
        copy.put("token", token);
        return copy;
    }

    public synchronized JSONObject byToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized Long phoneOwner(String phone) {
        return phones.get(phone);
    }

    public synchronized void bindPhone(JSONObject user, String phone) {
        String old = user.getString("phone");
        if (old != null) phones.remove(old);
        user.put("phone", phone);
        phones.put(phone, user.getLong("id"));
    }

    public synchronized JSONObject wechatUser(String authId) {
        Long id = wechat.get(authId);
        return id == null ? null : users.get(id);
    }

    public synchronized void bindWechat(JSONObject user, String authId) {
        user.put("authId", authId);
        wechat.put(authId, user.getLong("id"));
    }

    /**
     * Moves the other account's phone, WeChat binding and shelf into the user; the other account
     * keeps its id but loses them.
     */
    public synchronized void merge(JSONObject user, JSONObject other) {
        String phone = other.getString("phone");
        other.remove("phone");
        if (phone != null) bindPhone(user, phone);
        String authId = other.getString("authId");
        if (authId != null && user.getString("authId") == null) {
            other.remove("authId");
            bindWechat(user, authId);
        }
        Shelf from = shelf(other.getLongValue("id"));
        Shelf to = shelf(user.getLongValue("id"));
        for (JSONObject book : new ArrayList<>(from.books.values())) {
            if (!to.books.containsKey(book.getString("bookId"))) {
                to.add(book);
            }
        }
    }

    public synchronized Shelf shelf(long userId) {
        return shelves.computeIfAbsent(userId, k -> new Shelf());
    }

    /**
     * One user's shelf. Every change takes the next version; the version is the sync key, so a
     * client that sends the key it last got is told only what changed after it.
     */
    public static class Shelf {
        public long version;
        // shelf and group ids come from one counter each for all users, as one server numbers them
        private static final AtomicLong nextShelfId = new AtomicLong(1);
        private static final AtomicLong nextArchiveId = new AtomicLong(1);
        public final Map<String, JSONObject> books = new LinkedHashMap<>();
        public final Map<Long, JSONObject> archives = new LinkedHashMap<>();
        private final Map<Long, Long> removedBooks = new HashMap<>();
        private final Map<Long, Long> removedArchives = new HashMap<>();

        private long change() {
            return ++version;
        }

        public synchronized JSONObject add(JSONObject fields) {
            JSONObject book = books.get(fields.getString("bookId"));
            long v = change();
            if (book == null) {
                book = new JSONObject(true);
                book.putAll(fields);
                book.put("id", nextShelfId.getAndIncrement());
                book.put("_add", v);
                books.put(book.getString("bookId"), book);
            }
            book.put("updateTime", System.currentTimeMillis());
            book.put("_upd", v);
            return book;
        }

        public synchronized JSONObject find(String idOrBookId) {
            JSONObject book = books.get(idOrBookId);
            if (book != null) return book;
            for (JSONObject b : books.values()) {
                if (String.valueOf(b.getLongValue("id")).equals(idOrBookId)) return b;
            }
            return null;
        }

        public synchronized void touch(JSONObject book, String key, Object value) {
            book.put(key, value);
            book.put("updateTime", System.currentTimeMillis());
            book.put("_upd", change());
        }

        public synchronized void remove(JSONObject book) {
            books.remove(book.getString("bookId"));
            removedBooks.put(book.getLong("id"), change());
        }

        public synchronized JSONObject addArchive(String name) {
            JSONObject archive = new JSONObject(true);
            long v = change();
            archive.put("archiveId", nextArchiveId.getAndIncrement());
            archive.put("name", name);
            archive.put("updateTime", System.currentTimeMillis());
            archive.put("_add", v);
            archive.put("_upd", v);
            archives.put(archive.getLong("archiveId"), archive);
            return archive;
        }

        public synchronized void touchArchive(JSONObject archive, String name) {
            archive.put("name", name);
            archive.put("updateTime", System.currentTimeMillis());
            archive.put("_upd", change());
        }

        public synchronized void removeArchive(long archiveId) {
            if (archives.remove(archiveId) != null) {
                removedArchives.put(archiveId, change());
            }
        }

        /**
         * The changes after the client's sync key: everything for key 0, else new / updated /
         * removed since that key; synckey is the current version.
         */
        public synchronized JSONObject since(long key) {
            JSONObject reply = new JSONObject(true);
            reply.put("synckey", version);
            if (key <= 0 || key > version) {
                reply.put("books", clean(books.values(), -1, false));
                reply.put("archives", clean(archives.values(), -1, false));
                return reply;
            }
            reply.put("newBooks", clean(books.values(), key, true));
            reply.put("updateBooks", clean(books.values(), key, false));
            reply.put("newArchives", clean(archives.values(), key, true));
            reply.put("updateArchives", clean(archives.values(), key, false));
            reply.put("removedBooks", after(removedBooks, key));
            reply.put("removedArchives", after(removedArchives, key));
            return reply;
        }

        private static JSONArray clean(Iterable<JSONObject> items, long key, boolean added) {
            JSONArray list = new JSONArray();
            for (JSONObject item : items) {
                if (key >= 0) {
                    boolean isNew = item.getLongValue("_add") > key;
                    if (added != isNew || (!added && item.getLongValue("_upd") <= key)) continue;
                }
                JSONObject copy = new JSONObject(true);
                copy.putAll(item);
                copy.remove("_add");
                copy.remove("_upd");
                list.add(copy);
            }
            return list;
        }

        private static List<Long> after(Map<Long, Long> removed, long key) {
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<Long, Long> e : removed.entrySet()) {
                if (e.getValue() > key) ids.add(e.getKey());
            }
            return ids;
        }
    }
}
