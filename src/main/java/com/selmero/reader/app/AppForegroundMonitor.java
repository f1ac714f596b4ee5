/*
 * Tracks whether the app is in the foreground by counting started activities through activity
 * lifecycle callbacks, and stores the result in inForeground. registerForegroundMonitor supplies
 * the callback. When PluginRely reports none of isAppSdk, isIReader or isBigScreen and the SDK is
 * at most Android Q, going to the background schedules an exit task on the main handler and
 * returning to the foreground cancels it. The exit task stands down while PlayerService is
 * playing. Otherwise it stops playback, dispatches an exit action, prepares the process and kills
 * it.
 */
package com.selmero.reader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.selmero.reader.callback.OnApplicationLifeCallback;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.service.PlayerService;
import com.selmero.reader.util.Logger;

import f4.ActionDispatcher;

/**
 * 应用前后台运行监听
 */
public class AppForegroundMonitor {

    public boolean registered = false;
    /**
     * Incremented on each start and decremented on each stop. Example: A started (1, foreground),
     * B started (2), A stopped (1), B stopped (0, background).
     */
    public int activityCount = 0;
    public boolean inForeground = false;
    public static AppForegroundMonitor instance;

    public static AppForegroundMonitor getInstance() {
        if (instance == null) {
            synchronized (AppForegroundMonitor.class) {
                instance = new AppForegroundMonitor();
            }
        }
        return instance;
    }


    /**
     * 注册前后台变化监听
     *
     * @param application 应用Application
     */
    public void registerForegroundMonitor(Application application) {
        OnApplicationLifeCallback lifecallback = new OnApplicationLifeCallback() {

            final Runnable exitTask = () -> {

                // While playback continues, calling onApplicationBackground reposts this same
                // task, so the exit check repeats every five minutes until playback stops or the
                // app returns.
                if (PlayerService.getInstance() != null) {
                    if (PlayerService.getInstance().isPlaying()) {
                        onApplicationBackground();
                        return;
                    } else {
                        PlayerService.getInstance().stopPlayback();
                    }
                }
                // The exit action is dispatched and prepareExit runs before the process is killed;
                // System.exit is not reached if killProcess ends the process first.
                Intent intent = new Intent();
                intent.putExtra("action_id", ActionDispatcher.ACTION_EXIT);
                ActionDispatcher.getInstance().dispatch(intent);
                ProcessController.getInstance().prepareExit();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            };

            @Override
            public void onApplicationBackground() {
                inForeground = false;
                //手机端才倒计时
                if (!PluginRely.isAppSdk() && !PluginRely.isIReader() && !PluginRely.isBigScreen() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    // 1000 * 60 * 5 = 300000 ms.
                    APP.getMainHandler().postDelayed(exitTask, 1000 * 60 * 5);//5min后退出
                }
            }

            @Override
            public void onApplicationForeground() {
                inForeground = true;
                //手机端才倒计时
                if (!PluginRely.isAppSdk() && !PluginRely.isIReader() && !PluginRely.isBigScreen() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    // Cancelling works because exitTask is the same Runnable instance that was
                    // posted, held by this one callback object.
                    APP.getMainHandler().removeCallbacks(exitTask);
                }
            }
        };
        registerCallbacks(application, lifecallback);
    }

    public Runnable gcTask = new Runnable() {
        @Override
        public void run() {
            System.gc();
        }
    };

    public void registerCallbacks(final Application application, final OnApplicationLifeCallback callback) {
        // A second call returns at once, so the callback passed to it is never registered.
        if (registered) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.I("测试activity声明周期", "onActivityCreated=" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.I("测试activity声明周期", "onActivityStarted=" + activity.getClass().getSimpleName());
                activityCount++;
                // Only the step from 0 to 1 reports the foreground, so starting a second activity
                // or switching between activities does not.
                if (activityCount == 1) {
                    callback.onApplicationForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.I("测试activity声明周期", "onActivityStopped=" + activity.getClass().getSimpleName());
                activityCount--;
                // Uses <= 0 rather than == 0, so any stop that leaves the count at zero or below
                // reports the background.
                if (activityCount <= 0) {
                    callback.onApplicationBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.I("测试activity声明周期", "onActivityDestroyed=" + activity.getClass().getSimpleName());
            }
        });
        registered = true;
    }


    /**
     * Stays false until the first activity starts after registration.
     */
    public boolean isForeground() {
        return inForeground;
    }

}
