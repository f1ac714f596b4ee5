/*
 * Counts started activities to tell when the whole app moves to the foreground or background. It
 * also restarts the application once when an activity is restored from state saved under a
 * different process version. init passes a callback into registerCallbacks, which registers one
 * ActivityLifecycleCallbacks on the Application. That callback keeps inForeground current,
 * notifies DeviceFunctionManager, and calls backToHome on going to background.
 */
package com.selmero.reader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.selmero.reader.callback.OnApplicationLifeCallback;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.manager.DeviceFunctionManager;
import com.selmero.reader.util.Logger;

/**
 * 生命周期监听管理器,检查app版本号
 */
public class AppLifecycleManager {
    /**
     * Rises in onActivityStarted and falls in onActivityStopped: A started gives 1 and the
     * foreground event, B started gives 2, A stopped gives 1 with no event, and B stopped gives 0
     * and the background event.
     */
    private int startedCount = 0;
    private static AppLifecycleManager instance;
    /**
     * Static, so once onActivityCreated sets it, later restored activities with a mismatched
     * version do not request a second restart.
     */
    private static boolean restarting = false;
    /**
     * Set after the first registration so a repeated call neither adds a second listener nor
     * counts activity starts twice.
     */
    private boolean registered = false;
    /**
     * Written only by the callback built in init, so it stays false if callbacks were first
     * registered with another callback.
     */
    private boolean inForeground = false;

    public static AppLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleManager.class) {
                instance = new AppLifecycleManager();
            }
        }
        return instance;
    }

    /**
     * Calling this again has no effect, because registerCallbacks returns early once registered.
     */
    public void init(Application application) {
        registerCallbacks(application, new OnApplicationLifeCallback() {
            @Override
            public void onApplicationBackground() {//后台
                Logger.I("测试activity声明周期","onApplicationBackground");
                DeviceFunctionManager.onApplicationBackground();
                triggerBigScreenJump(AppLifecycleManager.this);
                AppLifecycleManager.this.inForeground = false;
            }

            @Override
            public void onApplicationForeground() {//前台
                Logger.I("测试activity声明周期","onApplicationForeground");
                // Set before DeviceFunctionManager is notified, so isInForeground already reports
                // true for anything that handler triggers.
                AppLifecycleManager.this.inForeground = true;
                DeviceFunctionManager.onApplicationForeground();
            }
        });
    }

    public void registerCallbacks(Application application, final OnApplicationLifeCallback callback) {
        if(registered) {
            return ;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                Logger.I("测试activity声明周期", "onActivityCreated=" + activity.getClass().getSimpleName());
                // The bundle is non-null only when the activity is recreated from saved state. A
                // bundle without the key yields null, which never equals the current version, so
                // it also triggers the restart.
                if (savedInstanceState != null) {
                    String saveVersion = savedInstanceState.getString("process_version");
                    if (!MetaApplication.getProcessVersion().equals(saveVersion)
                            && !isRestarting()) {
                        // The flag is set before restarting so other activities restored in the
                        // same process skip the restart.
                        setRestarting(true);
                        MetaApplication.getInstance().restartApplication();
                    }
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                Logger.I("测试activity声明周期","onActivityStarted=" + activity.getClass().getSimpleName());
                startedCount++;
                if (startedCount == 1) {
                    callback.onApplicationForeground();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                Logger.I("测试activity声明周期","onActivityResumed=" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                Logger.I("测试activity声明周期","onActivityPaused=" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                Logger.I("测试activity声明周期","onActivityStopped=" + activity.getClass().getSimpleName());
                startedCount--;
                // Uses <= 0 so the background event still fires if stops outnumber starts.
                if (startedCount <= 0) {
                    callback.onApplicationBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                Logger.I("测试activity声明周期", "onActivitySaveInstanceState=" + activity.getClass().getSimpleName());
                // Stores the version that onActivityCreated compares against when this activity is
                // recreated.
                outState.putString("process_version", MetaApplication.getProcessVersion());
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                Logger.I("测试activity声明周期","onActivityDestroyed=" + activity.getClass().getSimpleName());
            }
        });
        registered = true;
    }

    public static void triggerBigScreenJump(AppLifecycleManager manager) {
        manager.backToHome();
    }

    public static boolean isRestarting() {
        return restarting;
    }

    public static void setRestarting(boolean restart) {
        restarting = restart;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Acts only on big-screen devices. A true "app_to_back" value is reset to false and suppresses
     * just this one jump. Otherwise PluginRely.jump is called with 113 and an intent carrying
     * state 3.
     */
    private void backToHome() {
        if (!PluginRely.isBigScreen()) {
            return;
        }
        if(SmallDataManager.getInstance().getBoolean("app_to_back")){
            SmallDataManager.getInstance().setBoolean("app_to_back", false);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("state", 3);
        PluginRely.jump(113, intent);
    }
}
