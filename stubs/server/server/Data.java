package server;

// Stand-in for the app's backend (the UrlManager hosts): the data folder it serves from
// (stubs/server/data, or the folder named by the system property "backend.data").

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class Data {
    public final File dir;
    public final JSONArray tenants;
    public final JSONArray books;
    public final JSONObject booklists;
    public final JSONArray popups;
    public final JSONObject versions;
    public final JSONObject inner;
    public final JSONObject screensaver;
    public final JSONObject texts;
    public final JSONArray fonts;

    public Data(File dir) throws IOException {
        this.dir = dir;
        tenants = JSON.parseArray(read("tenants.json"));
        books = JSON.parseArray(read("books.json"));
        booklists = JSON.parseObject(read("booklists.json"));
        popups = JSON.parseArray(read("popups.json"));
        versions = JSON.parseObject(read("versions.json"));
        inner = JSON.parseObject(read("inner.json"));
        screensaver = JSON.parseObject(read("screensaver.json"));
        texts = JSON.parseObject(read("texts.json"));
        fonts = JSON.parseArray(read("fonts.json"));
    }

    public static File defaultDir() {
        return new File(System.getProperty("backend.data", "stubs/server/data"));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    public JSONObject tenant(long tenantId) {
        for (int i = 0; i < tenants.size(); i++) {
            if (tenants.getJSONObject(i).getLongValue("tenantId") == tenantId) {
                return tenants.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject tenantByCode(String code) {
        for (int i = 0; i < tenants.size(); i++) {
            if (tenants.getJSONObject(i).getString("code").equalsIgnoreCase(code)) {
                return tenants.getJSONObject(i);
            }
        }
        return null;
    }

    // 默认机构：数据中的第一个
    public JSONObject defaultTenant() {
        return tenants.getJSONObject(0);
    }

    public JSONObject book(String bookId) {
        for (int i = 0; i < books.size(); i++) {
            if (books.getJSONObject(i).getString("id").equals(bookId)) {
                return books.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A downloadable file: the RES path /assets/prod/x is the file data/files/x. Null when the
     * path leaves that folder.
     */
    public File file(String rel) throws IOException {
        File root = new File(dir, "files").getCanonicalFile();
        File file = new File(root, rel).getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) ? file : null;
    }

    /**
     * Copy of a reply payload in which the data's own links ("/assets/prod/…", "/pages/…") are
     * made absolute on the address the client used.
     */
    @SuppressWarnings("unchecked")
    public static Object links(Object value, String base) {
        if (value instanceof Map) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), links(e.getValue(), base));
            }
            return copy;
        }
        if (value instanceof Iterable) {
            JSONArray copy = new JSONArray();
            for (Object item : (Iterable<Object>) value) {
                copy.add(links(item, base));
            }
            return copy;
        }
        if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("/assets/") || s.startsWith("/pages/")) {
                return base + s;
            }
        }
        return value;
    }
}
