/*
 * Mirrors the Android Service lifecycle callbacks, with onCreate also taking the hosting Service;
 * the return types of onStartCommand, onBind and onUnbind match those of Service's own callbacks.
 */
package com.selmero.reader.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * 插件提供的服务主体，由 ShellService 转发各个回调
 */
public interface IShellService {

    void onCreate(Service host);

    int onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    void onRebind(Intent intent);

    boolean onUnbind(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);

    void onTaskRemoved(Intent rootIntent);

    void onDestroy();
}
