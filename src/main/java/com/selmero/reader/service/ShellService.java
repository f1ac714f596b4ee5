/*
 * Forwards Android service lifecycle calls to an IShellService delegate created from a route URL.
 * The first start intent carrying a "url" extra is resolved through Router into a PluginRoute
 * whose createShellService supplies the delegate. Bind, unbind, configuration, memory and
 * task-removal callbacks reach the delegate only while it exists; otherwise the base Service
 * behavior applies. onDestroy notifies the delegate and then drops it.
 */
package com.selmero.reader.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.selmero.reader.router.Router;

import route.PluginRoute;

public class ShellService extends Service {
    /**
     * Null until a start intent with a resolvable "url" arrives; once set, later urls are not
     * resolved, so the first route fixes the delegate for the life of this service.
     */
    public IShellService shellService;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding before any start command returns null, because no delegate exists yet.
        return shellService != null ? shellService.onBind(intent) : null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (shellService != null) {
            shellService.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shellService != null) {
            shellService.onDestroy();
        }
        shellService = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (shellService != null) {
            shellService.onLowMemory();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        if (shellService != null) {
            shellService.onRebind(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        if (intent != null && intent.hasExtra("url")) {
            if (shellService == null) {
                // Resolved with an empty Bundle; if no route matches, the delegate stays null and
                // the base start result is returned.
                PluginRoute from = Router.queryEnterFromUrlInner(intent.getStringExtra("url"), new Bundle());
                if (from != null) {
                    shellService = from.createShellService();
                }
            }

            if (shellService != null) {
                // Called on every start command with a url, not only the first, so the delegate
                // receives onCreate once per start request.
                shellService.onCreate(this);
                return shellService.onStartCommand(intent, flags, startId);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (shellService != null) {
            shellService.onTaskRemoved(rootIntent);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (shellService != null) {
            shellService.onTrimMemory(level);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return shellService != null ? shellService.onUnbind(intent) : super.onUnbind(intent);
    }
}
