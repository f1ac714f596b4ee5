/*
 * Singleton that owns at most one connectivity BroadcastReceiver on the application context; start
 * registers it and stop removes it. Each broadcast that finds the network usable triggers
 * NetSyncHelper.sync, so several broadcasts in a row can trigger several syncs. Both methods are
 * synchronized, and repeated start or stop calls are no-ops.
 */
package monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.selmero.reader.app.APP;
import com.selmero.reader.main.NetSyncHelper;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.NetUtil;

/**
 * 首页存在期间监听网络变化，网络恢复时补拉账号数据
 */
public class AppMonitor {
    private static volatile AppMonitor instance;
    private BroadcastReceiver receiver;

    public static AppMonitor getInstance() {
        if (instance == null) {
            synchronized (AppMonitor.class) {
                if (instance == null) {
                    instance = new AppMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        // The guard keeps start idempotent; a second registration would deliver each broadcast
        // twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetUtil.isNetInvalid()) {
                    Logger.I("AppMonitor", "网络已连接");
                    NetSyncHelper.sync();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // On API 33 and above the receiver is registered as not exported, so other apps cannot
        // send broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            APP.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            APP.getContext().registerReceiver(receiver, filter);
        }
    }

    public synchronized void stop() {
        if (receiver == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is swallowed so stop still clears the field.
        try {
            APP.getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiver = null;
    }
}
