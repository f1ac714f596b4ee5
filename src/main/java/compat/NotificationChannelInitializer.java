/*
 * Creates the app's notification channel group once per process, on API 26 and later. The method
 * is synchronized so concurrent callers cannot both create it.
 */
package compat;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.selmero.reader.app.APP;
import com.selmero.reader.util.Util;

/**
 * 进程内只做一次：建立应用的通知渠道分组，NotificationChannelFactory 创建的渠道都归入该组
 */
public class NotificationChannelInitializer {

    public static final String GROUP_ID = "app_group";
    private static boolean initialized = false;

    public static synchronized void initialize() {
        // Below API 26 it returns without setting initialized, so each later call checks again.
        if (initialized || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = APP.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // initialized stays false here, so a later call retries.
        if (manager == null) {
            return;
        }
        // The group label is the app name, or an empty string if the label lookup fails.
        manager.createNotificationChannelGroup(new NotificationChannelGroup(GROUP_ID, Util.getAppName(context)));
        initialized = true;
    }
}
