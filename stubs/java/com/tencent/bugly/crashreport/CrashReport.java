package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly crash reporting. The report service can't be reached here, so
 * nothing is uploaded: init keeps its settings and caught exceptions go to the device log.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";

    private static boolean developmentDevice;

    private static String appId;

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        developmentDevice = isDevelopmentDevice;
    }

    public static void initCrashReport(Context context, String crashReportAppID, boolean isDebug, UserStrategy strategy) {
        appId = crashReportAppID;
        Log.i(TAG, "init appId=" + crashReportAppID + " debug=" + isDebug + " dev=" + developmentDevice
                + (strategy == null ? "" : " channel=" + strategy.appChannel + " delay=" + strategy.appReportDelay));
    }

    public static void postCatchedException(Throwable thr) {
        Log.e(TAG, "caught exception (appId=" + appId + ")", thr);
    }

    public static class UserStrategy {

        private String appChannel;

        private long appReportDelay;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppReportDelay(long appReportDelay) {
            this.appReportDelay = appReportDelay;
            return this;
        }
    }
}
