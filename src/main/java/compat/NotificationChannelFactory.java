/*
 * Builds a channel with the given id, name and importance and puts it in GROUP_ID. It does not
 * register the channel, and callers must ensure API 26.
 */
package compat;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

/**
 * 创建归入应用分组的通知渠道（需先调用 NotificationChannelInitializer.initialize）
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setGroup(NotificationChannelInitializer.GROUP_ID);
        return channel;
    }
}
