/*
 * Restarts an app on request: when started with a non-empty "PackageName" extra, it waits for the
 * "Delayed" extra in milliseconds (2000 by default), opens that package's launch activity, then
 * stops itself and kills its own process. Without that extra nothing is scheduled.
 */
package com.selmero.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.selmero.reader.util.Logger;

public class KillSelfService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // A null intent gives a null name, so the empty check below skips scheduling entirely.
        String packageName = intent == null ? null : intent.getStringExtra("PackageName");
        Logger.I("测试代码", "KillSelfService=" + packageName);
        if (!TextUtils.isEmpty(packageName)) {
            // 延迟后重新拉起应用并结束当前进程
            new Handler().postDelayed(() -> {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // The launch must be requested before killProcess, because nothing after that call
                // runs in this process. A package without a launcher activity is not relaunched.
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(launchIntent);
                }
                stopSelf();
                // This ends the whole process this service runs in, not only the service.
                Process.killProcess(Process.myPid());
            }, intent.getLongExtra("Delayed", 2000));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
