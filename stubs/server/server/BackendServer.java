/*
 * start binds an HttpServer to the loopback address on the given port and runs its handlers on
 * daemon threads from a cached pool. Every request goes through dispatch. dispatch first tries an
 * exact-path route registered by the three Api classes in the constructor. If none matches, it
 * falls back to files, H5 pages, log/bi and 404, and any exception gets a 500 envelope unless a
 * reply already went out.
 */
package server;

// Stand-in for the app's backend (the UrlManager hosts API, H5, BP, BI and RES), which can't be
// had: a small HTTP server on 127.0.0.1 that serves each endpoint under its path as written
// (/api/front/…, /log, /bi, /assets/prod/…, H5 /pages/…) from the data folder, answering in the
// app's NetInfo envelope.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final String TAG = "BackendServer";

    public interface Route {
        void handle(Call call) throws Exception;
    }

    public final Data data;
    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer(Data data) {
        this.data = data;
        AccountApi.register(this);
        ShelfApi.register(this);
        ContentApi.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(new Data(Data.defaultDir()));
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", exchange -> backend.dispatch(new Call(exchange)));
        backend.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        return backend;
    }

    /** Serves path with route; answers the route it replaces. */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(Call call) throws IOException {
        try {
            Route route = routes.get(call.path);
            if (route != null) {
                route.handle(call);
            } else if (call.path.startsWith("/assets/prod/")) {
                // RES：数据目录 files/ 下的文件（章节、封面、安装包、插件包、屏保图）
                call.file(data.file(call.path.substring("/assets/prod/".length())));
            } else if (call.path.contains("/pages/")) {
                // H5 页面：只给出页面路径与参数
                call.html(call.path, call.params.toJSONString());
            } else if (call.path.equals("/log") || call.path.startsWith("/log/")
                    || call.path.equals("/bi") || call.path.startsWith("/bi/")) {
                // 埋点与统计：接收后丢弃
                call.empty(204);
            } else {
                call.send(404, "application/json;charset=utf-8",
                        ("{\"code\":404,\"success\":false,\"errorMsg\":\"no such endpoint: " + call.path + "\"}").getBytes("UTF-8"));
            }
        } catch (Exception e) {
            System.err.println(TAG + " " + call.method + " " + call.path + ": " + e);
            if (!call.isReplied()) {
                call.fail(500, String.valueOf(e.getMessage()));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        BackendServer backend = start(port);
        System.out.println(TAG + " listening on " + backend.getBaseUrl() + ", data " + backend.data.dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
