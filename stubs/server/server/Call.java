/*
 * The constructor reads the whole request before any reply can be sent, merging the query, then a
 * JSON or form body, then an inner "params" object into params, so a later source overwrites a key
 * of the same name. Handlers read values with param and longParam, which take the first name
 * holding a non-empty value (longParam gives def when the value is missing or not a number).
 * listParam takes the first name holding an array or non-empty text. Every reply ends in send or
 * empty, which close the exchange and set replied so dispatch knows whether a 500 can still go
 * out. ok and fail both answer HTTP 200 with the envelope.
 */
package server;

// Stand-in for the app's backend (the UrlManager hosts): one HTTP request and its reply.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Call {
    public final HttpExchange exchange;
    public final String method;
    public final String path;
    /**
     * Query, form and JSON body merged; a form or JSON field "params" that holds a JSON object is
     * merged too (the app sends its update and inner-book requests that way).
     */
    public final JSONObject params = new JSONObject();
    public String body = "";
    private boolean replied;

    public Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            body = out.toString("UTF-8").trim();
        }
        if (body.startsWith("{")) {
            mergeJson(body);
        } else if (!body.isEmpty()) {
            parseForm(body);
        }
        Object inner = params.get("params");
        if (inner instanceof String && ((String) inner).trim().startsWith("{")) {
            mergeJson((String) inner);
        } else if (inner instanceof JSONObject) {
            params.putAll((JSONObject) inner);
        }
    }

    private void mergeJson(String text) {
        try {
            params.putAll(JSON.parseObject(text));
        } catch (Exception e) {
            // not JSON after all: keep it as the raw body only
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * First non-empty parameter among the given names.
     */
    public String param(String... names) {
        for (String name : names) {
            Object value = params.get(name);
            if (value != null && !String.valueOf(value).isEmpty()) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    public long longParam(long def, String... names) {
        String value = param(names);
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A list parameter: a JSON array, or a comma-separated string.
     */
    public JSONArray listParam(String... names) {
        JSONArray list = new JSONArray();
        for (String name : names) {
            Object value = params.get(name);
            if (value instanceof JSONArray) {
                list.addAll((JSONArray) value);
                return list;
            }
            if (value != null && !String.valueOf(value).isEmpty()) {
                String text = String.valueOf(value).trim();
                if (text.startsWith("[")) {
                    list.addAll(JSON.parseArray(text));
                } else {
                    for (String item : text.split(",")) {
                        if (!item.trim().isEmpty()) list.add(item.trim());
                    }
                }
                return list;
            }
        }
        return list;
    }

    /**
     * Address the client used to reach this server; links in replies are built on it.
     */
    public String base() {
        String host = header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    public boolean isReplied() {
        return replied;
    }

    // Success in the app's envelope NetInfo: code 0, success true
    public void ok(Object data) throws IOException {
        envelope(0, true, data, null);
    }

    public void fail(int code, String msg) throws IOException {
        envelope(code, false, null, msg);
    }

    private void envelope(int code, boolean success, Object data, String errorMsg) throws IOException {
        JSONObject info = new JSONObject(true);
        info.put("code", code);
        info.put("data", Data.links(data, base()));
        info.put("errorMsg", errorMsg);
        info.put("path", path);
        info.put("extra", null);
        info.put("success", success);
        info.put("timestamp", System.currentTimeMillis());
        send(200, "application/json;charset=utf-8",
                JSON.toJSONString(info, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    public void file(File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(404, "text/plain;charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    public void html(String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3><p>" + escape(text) + "</p></body></html>";
        send(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public void empty(int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
        replied = true;
    }

    public void send(int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
        replied = true;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html") || n.endsWith(".xhtml")) return "text/html;charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain;charset=utf-8";
        if (n.endsWith(".json")) return "application/json;charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
