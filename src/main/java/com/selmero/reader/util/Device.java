/*
 * Static holder of platform, app name, screen, network and device-id data. initFundation reads
 * only the stored platform and app name; init, run later, records the Application and loads the
 * device id, which getIMEI caches in a static field. context() prefers the Application from init
 * and otherwise uses APP.application, so screen and network queries work before init. getUrlParam
 * joins these values into a query string for web pages.
 */
package com.selmero.reader.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selmero.reader.app.APP;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.global.rely.PluginRely;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 设备与平台信息
 */
public class Device {

    /**
     * 平台取自 SmallDataManager 的 PLATFORM_KEY，未设置时为手机 "10"：
     * 10 手机，11 平板，12 I阅 light，13 I阅 smart，14 AppSDK，15/16 漫画版，80 大屏
     */
    public static final String PLATFORM_KEY = "platform";
    public static final String DEFAULT_PLATFORM = "10";
    /**
     * Mutable so initFundation can replace the default with the stored value; a null or empty
     * stored value also falls back to the default.
     */
    public static String PLATFORM = DEFAULT_PLATFORM;
    public static String APP_NAME = "";

    private static Application application;
    private static String imei;

    /**
     * 启动最早调用：只读平台设置和应用名，不碰需要隐私授权的信息
     */
    public static void initFundation() {
        Context context = APP.application;
        String platform = SmallDataManager.getInstance().getString(PLATFORM_KEY, DEFAULT_PLATFORM);
        PLATFORM = TextUtils.isEmpty(platform) ? DEFAULT_PLATFORM : platform;
        if (context != null) {
            APP_NAME = Util.getAppName(context);
        }
        Logger.I("Device", "platform=" + PLATFORM + ",appName=" + APP_NAME);
    }

    /**
     * 同意隐私协议后调用，可以读取设备标识
     */
    public static void init(Application app) {
        application = app;
        // Clearing the cache forces getIMEI to read the identifier again with the new context
        // instead of returning an earlier value.
        imei = null;
        getIMEI();
    }

    private static Context context() {
        return application != null ? application : APP.application;
    }

    /**
     * 0 手机；2/3 小平板竖/横屏；4/5 大平板竖/横屏（3、5 使用侧边栏）
     */
    public static int deviceScreenType() {
        Configuration configuration = context().getResources().getConfiguration();
        int sw = configuration.smallestScreenWidthDp;
        // Example: smallestScreenWidthDp 650 in landscape gives 3, 800 in portrait gives 4; the
        // smallest width does not change with rotation, so only the orientation separates each
        // pair.
        if (sw < 600) {
            return 0;
        }
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (sw < 720) {
            return landscape ? 3 : 2;
        }
        return landscape ? 5 : 4;
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics includes the system bar areas, unlike the Resources metrics used as
            // the fallback.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context().getResources().getDisplayMetrics();
        }
        return metrics;
    }

    // 实际屏幕宽度，包括虚拟按键
    public static int DisplayRealWidth() {
        return realMetrics().widthPixels;
    }

    // 实际屏幕高度，包括虚拟按键
    public static int DisplayRealHeight() {
        return realMetrics().heightPixels;
    }

    /**
     * 设备标识：有电话权限时取 IMEI，否则取 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        // Only a non-empty id is cached, so a call that ended with an empty result reads again
        // next time.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        Context context = context();
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId throws SecurityException without phone permission; the catch logs it
                // and the code falls back to ANDROID_ID.
                id = tm.getDeviceId();
            }
        } catch (Throwable e) {
            Logger.I("Device", "无法读取IMEI：" + e.getMessage());
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        imei = id == null ? "" : id;
        return imei;
    }

    /**
     * 无网络返回 -1，否则返回 ConnectivityManager 的网络类型（0 移动，1 WIFI，9 以太网）
     */
    public static int getNetType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return -1;
            }
            // Returns the ConnectivityManager type constant directly; any exception is reported as
            // -1, the same as no connection.
            return info.getType();
        } catch (Throwable e) {
            Logger.e(e);
            return -1;
        }
    }

    /**
     * H5 获取的设备参数，形如 platform=10&imei=...&version=2.4.2
     */
    public static String getUrlParam() {
        StringBuilder builder = new StringBuilder();
        builder.append("platform=").append(urlEncode(PLATFORM));
        builder.append("&imei=").append(urlEncode(getIMEI()));
        builder.append("&version=").append(urlEncode(PluginRely.getVersionName()));
        // Numeric values are appended without encoding; string values go through urlEncode, which
        // maps null to nothing.
        builder.append("&versionCode=").append(PluginRely.getVersionCode());
        builder.append("&model=").append(urlEncode(Build.MODEL));
        builder.append("&osVersion=").append(urlEncode(Build.VERSION.RELEASE));
        builder.append("&screenWidth=").append(DisplayRealWidth());
        builder.append("&screenHeight=").append(DisplayRealHeight());
        builder.append("&netType=").append(getNetType());
        return builder.toString();
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed on Java, so this branch is reached only in theory.
            return value;
        }
    }
}
