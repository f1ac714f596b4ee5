/*
 * Offers static startup helpers. `handleLink` opens an outside link through whatever app handles
 * it. `initThirdParty` sets up crash reporting and the tracking SDK only when `APP.isModeOne()` is
 * false, and always records map-location privacy consent. Each SDK step has its own try block, so
 * a failure in one does not stop the next.
 */
package com.selmero.reader.app;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Logger;

public class SdkInitializer {

    /**
     * Empty body; the tag is ignored.
     */
    public static void placeholder(String tag) {
    }

    /**
     * 第三方链接（跳转 30）：交给系统中能打开它的应用
     */
    public static void handleLink(String link) {
        if (TextUtils.isEmpty(link)) {
            PluginRely.showToast("配置参数错误！");
            return;
        }
        // `NEW_TASK` is needed because the activity is started from the app context. A failure,
        // such as no app able to handle the link, is logged and shown as a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            APP.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.E("SdkInitializer", "handleLink:" + e);
            PluginRely.showToast("无法打开链接");
        }
    }

    public static void initThirdParty(Application app) {
        try {
            if (!APP.isModeOne()) {
                Logger.I("测试bugly", "初始化");
                // `isModeOne()` is false inside this branch, so both the development-device flag
                // and the debug argument below are false. Reports are delayed 20000 ms, that is 20
                // seconds.
                CrashReport.setIsDevelopmentDevice(app, APP.isModeOne());
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(app);
                strategy.setAppChannel(PluginRely.getPlatform());
                strategy.setAppReportDelay(20000L);
                CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", APP.isModeOne(), strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (!APP.isModeOne()) {
                BuryingPointAPI.init(app);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // Records privacy display and agreement as true for the map location SDK, for every
            // mode.
            AMapLocationClient.updatePrivacyShow(app, true, true);
            AMapLocationClient.updatePrivacyAgree(app, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
