/*
 * Runs a foreground service that keeps one playback notification for a book, driven by the integer
 * "state" extra of each start intent. onCreate creates the notification channel, a pending intent
 * to the main activity and a shared builder, then posts notification 1 through startForeground.
 * onStartCommand dispatches on state: 0 and 1 rewrite title and text and later swap in the
 * downloaded cover, 2 stops the service after one second, and 3 schedules a check that restarts
 * the app when it is in the background. The static instance is set in onCreate and cleared in
 * onDestroy.
 */
package com.selmero.reader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.AppLifecycleManager;
import com.selmero.reader.callback.GlideLoadListener;
import com.selmero.reader.common.R;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Logger;

import compat.NotificationChannelFactory;
import compat.NotificationChannelInitializer;

public class PlayerService extends Service {
    /**
     * Null before onCreate and after onDestroy, so callers of getInstance must handle null.
     */
    public static PlayerService instance;

    public static PlayerService getInstance() {
        return instance;
    }

    public String channelId;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Time in milliseconds of the last check that passed the cooldown; starting at 0 lets the
     * first call pass, since the current time is far beyond 600000.
     */
    public long lastToastTime = 0;
    /**
     * Last value of the "state" extra, -1 when an intent lacked it; showPlayingNotification reads
     * it for the text prefix, so onStartCommand assigns it before that call.
     */
    public int state;

    /**
     * True only for state 0. State 1 is the stopped notification ("停止播放:"), so it is false
     * like -1 (no extra), 2 and 3.
     */
    public boolean isPlaying(){
        return state==0;
    }

    /**
     * Shows the enable-notifications toast at most once per ten-minute window, and only when
     * notifications are off. A call 120000 ms after the last accepted one logs 480 seconds
     * remaining and returns.
     */
    public final void showNotificationPermissionTip() {
        long currentTime = System.currentTimeMillis();
        // 冷却时间为10分钟（600000毫秒）
        if (currentTime - lastToastTime < 600000) {
            Logger.D("TaskManager", "任务冷却中，剩余时间: " + ((600000 - (currentTime - lastToastTime)) / 1000) + "秒");
            return;
        }
        // Updated before the permission check, so the window restarts even when notifications are
        // enabled and no toast appears.
        lastToastTime =currentTime;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Relies on the manager field assigned in onCreate.
            if (!notificationManager.areNotificationsEnabled()) {
                PluginRely.showToast("开启通知,切换后台后可查看当前播放信息");
            }
        }else {
            // 检查通知权限
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                PluginRely.showToast("开启通知,切换后台后可查看当前播放信息");
            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("服务声明周期");
        return null;
    }

    /**
     * After 5000 ms, restarts the app through MetaApplication only if AppLifecycleManager reports
     * it is not in the foreground; the Handler posts to the looper of the calling thread.
     */
    public void checkAndRestartApp() {
        Logger.i("resumeApplication");
        // 延迟5秒后检查应用状态并恢复
        new Handler().postDelayed(() -> {
            if (!AppLifecycleManager.getInstance().isInForeground()) {
                Logger.i("启动app");
                MetaApplication.getInstance().restartApplication();
            } else {
                Logger.i("不需要启动app，已经再前台");
            }
        }, 5000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("服务声明周期");
        // Assigned before startForeground, so getInstance returns this service from the start of
        // creation.
        instance =this;


        // For package "a.b" this gives "a.b.player"; the builder below uses the same id, so both
        // must match.
        channelId = getPackageName()+".player";
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannelInitializer.initialize();
            // Low importance with sound and vibration cleared keeps each repeated notify silent.
            NotificationChannel mChannel = NotificationChannelFactory.create(channelId,"播放",NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(mChannel);

        }
        int flag ;
        // From Android 12 (S) pending intents must declare mutability, so FLAG_IMMUTABLE is added;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The "from" and "fromType" extras let the main activity tell that it was opened from the
        // player notification.
        Intent intent = new Intent(getPackageName()+".main.MainActivity");
        intent.setClassName(getPackageName(),"com.selmero.reader.main.MainActivity");
        intent.putExtra("from","notify");
        intent.putExtra("fromType","player");
        PushAutoTrackHelper.hookIntentGetActivity(PlayerService.this,0,intent,flag);

        PendingIntent pendingIntent = PendingIntent.getActivity(PlayerService.this,
                0,intent,flag);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent,PlayerService.this,0,intent,flag);

        // Kept as a field and reused by showPlayingNotification, which only overwrites title, text
        // and large icon, so every other setting here persists.
        notificationBuilder = new NotificationCompat.Builder(this,channelId).setContentTitle("开启播放中")
                .setContentText("等待中")
                .setDefaults(0)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo));

        // 绑定通知到服务
        startForeground(1,notificationBuilder.build());


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("服务声明周期");
        instance =null;
    }
    /**
     * Removes the foreground notification (STOP_FOREGROUND_REMOVE from API 24, the boolean
     * overload before it), then stops the service, which leads to onDestroy clearing instance.
     */
    public void stopPlayback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf(); // 停止服务
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        Logger.i("服务声明周期");

        // A null intent leaves state unchanged and falls through to the default return.
        if (intent!=null){
            // A missing extra gives -1, which matches no branch below.
            state = intent.getIntExtra("state",-1);
            Logger.i("接收服务控制："+state);
            if (state== 0){
                String bookName = intent.getStringExtra("bookName");
                String bookCover = intent.getStringExtra("bookCover");
                String chapterName = intent.getStringExtra("chapterName");
                showPlayingNotification(bookName,bookCover,chapterName);
                showNotificationPermissionTip();
                return  START_STICKY;
            }else if (state== 1){
                String bookName = intent.getStringExtra("bookName");
                String chapterName = intent.getStringExtra("chapterName");
                String bookCover = intent.getStringExtra("bookCover");
                showPlayingNotification(bookName,bookCover,chapterName);
                return  START_STICKY;
            }else if (state== 2){
                // 添加 1000 毫秒的延迟，确保在主线程中执行
                new Handler(Looper.getMainLooper()).postDelayed(
                        this::stopPlayback,
                        1000 // 延迟 1000 毫秒（1 秒）
                );
                // Not sticky, so the system does not recreate the service after this stop.
                return  START_NOT_STICKY;
            }else if (state== 3){
                checkAndRestartApp();
                return  START_STICKY;
            }
        }
        // Reached for a null intent and for states other than 0 to 3.
        return super.onStartCommand(intent, flags, startId);

    }
    /**
     * Posts the new title and text under id 1 at once, then downloads the cover; on success the
     * callback sets it as large icon on the same builder and posts id 1 again. State 0 gives
     * "正在播放:" plus the chapter, any other state "停止播放:". Since onError does nothing, a failed
     * download keeps the previous large icon, either the logo or an earlier cover.
     */
    public final void showPlayingNotification(String bookName, String bookCover, String chapterName) {
        notificationBuilder.setContentTitle(bookName).setContentText((state==0?"正在播放:":"停止播放:") +chapterName);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(1, notification);
        PushAutoTrackHelper.onNotify(notificationManager, 1, notification);
        GlideLoader.downloadImage(bookCover, new GlideLoadListener<Bitmap>() {
            @Override
            public void onError(Exception e, String model) {

            }

            @Override
            public void onResponse(Bitmap resource, String model, boolean isFirstResource) {
                getNotificationBuilder(PlayerService.this).setLargeIcon(resource);
                NotificationManager manager = getNotificationManager(PlayerService.this);
                Notification updated = getNotificationBuilder(PlayerService.this).build();
                manager.notify(1, updated);
                PushAutoTrackHelper.onNotify(manager, 1, updated);

            }

            @Override
            public boolean thread() {
                return false;
            }
        });
    }
    /**
     * Static accessors through which the anonymous listener reaches the service's manager and
     * builder.
     */
    public static NotificationManager getNotificationManager(PlayerService service) {
        return service.notificationManager;
    }

    public static NotificationCompat.Builder getNotificationBuilder(PlayerService service) {
        return service.notificationBuilder;
    }
}
