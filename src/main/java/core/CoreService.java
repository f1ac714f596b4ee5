/*
 * Keeps the Application in a static field so later static calls can start or stop the background
 * download service without holding a context of their own. Either init or attach must run first.
 * Until one of them has stored the Application, start and stop return without doing anything.
 * attach also registers the two foreground/background monitors on the same Application.
 */
package core;

import android.app.Application;
import android.content.Intent;

import com.selmero.reader.app.AppForegroundMonitor;
import com.selmero.reader.app.AppLifecycleManager;
import com.selmero.reader.service.BookDownloadService;
import com.selmero.reader.util.Logger;

/**
 * 核心服务入口：进程启动时记下 Application，onCreate 时注册前后台监听，开关后台下载服务
 */
public class CoreService {
    private static final String TAG = "CoreService";
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /**
     * 前后台监听：AppLifecycleManager（重启检查、大屏回首页）与 AppForegroundMonitor（手机后台退出）
     */
    public static void attach(Application app) {
        application = app;
        AppLifecycleManager.getInstance().init(app);
        AppForegroundMonitor.getInstance().registerForegroundMonitor(app);
    }

    public static void start() {
        // Null until init or attach has run, so an early start or stop is silently ignored rather
        // than failing.
        if (application == null) {
            return;
        }
        Logger.I(TAG, "start");
        application.startService(new Intent(application, BookDownloadService.class));
    }

    public static void stop() {
        if (application == null) {
            return;
        }
        Logger.I(TAG, "stop");
        application.stopService(new Intent(application, BookDownloadService.class));
    }
}
