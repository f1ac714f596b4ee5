/*
 * Process-wide singleton tracking whether a borrowing session is running and when it began. start
 * opens a session only if none is running; reset clears the state and starts again; resetDevice
 * clears it and can broadcast the return action to this app's own package, using the context saved
 * by an earlier start.
 */
package com.selmero.reader.util;

import android.content.Context;
import android.content.Intent;

/**
 * 大屏借阅服务：亮屏或进入首页时开始一次借阅会话，设备归还后重置
 */
public class BorrowingManager {

    // 归还完成的广播，MainActivity 收到后重置借阅服务
    public static String BorrowingReturnBroadcast = "com.selmero.reader.action.BORROWING_RETURN";

    private static volatile BorrowingManager instance;

    /**
     * Application context from the last start, so no activity is retained; null until start runs,
     * and resetDevice then skips the broadcast.
     */
    private Context context;
    private boolean started;
    private long startTime;

    private BorrowingManager() {
    }

    public static BorrowingManager instance() {
        if (instance == null) {
            synchronized (BorrowingManager.class) {
                if (instance == null) {
                    instance = new BorrowingManager();
                }
            }
        }
        return instance;
    }

    public synchronized void start(Context context) {
        this.context = context.getApplicationContext();
        if (started) {
            Logger.I("借阅服务", "服务已在运行，开始于：" + startTime);
            return;
        }
        started = true;
        startTime = System.currentTimeMillis();
        Logger.I("借阅服务", "开始借阅服务：" + startTime);
    }

    // 归还后重置：结束当前会话并重新开始
    public synchronized void reset(Context context) {
        Logger.I("借阅服务", "重置借阅服务");
        started = false;
        startTime = 0L;
        // The reentrant lock lets reset call the synchronized start, which now sees started false
        // and records a new start time.
        start(context);
    }

    /**
     * 清除设备上的借阅状态；notifyReturn 为 true 时发出归还广播
     */
    public synchronized void resetDevice(boolean notifyReturn) {
        Logger.I("借阅服务", "重置设备 notify=" + notifyReturn);
        started = false;
        startTime = 0L;
        if (notifyReturn && context != null) {
            Intent intent = new Intent(BorrowingReturnBroadcast);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
