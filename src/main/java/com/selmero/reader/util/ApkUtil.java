/*
 * Checks the unknown-sources permission, hands an APK file or content Uri to the system installer,
 * and tests whether a package is present. install(path) validates the file, turns it into a
 * content Uri and delegates to install(uri); both return false on any failure, and true only means
 * the installer screen was started.
 */
package com.selmero.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * APK 安装与包检查。文件安装通过 FileProvider（authority 为 包名 + ".fileprovider"）交给系统安装器
 */
public class ApkUtil {

    public static final String APK_MIME = "application/vnd.android.package-archive";

    // 是否允许安装未知来源应用
    @SuppressWarnings("deprecation")
    public static boolean isUnknownSourcesEnabled(Context context) {
        // From Android O the per-app install permission replaces the global setting; below it the
        // setting is read with 0 as the default, so a missing value counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    public static boolean install(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            Logger.E("ApkUtil", "安装包不存在：" + path);
            return false;
        }
        try {
            // getUriForFile throws if the file lies outside the provider's configured paths; the
            // catch turns that into false.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            return install(context, uri);
        } catch (Throwable e) {
            Logger.e(e);
            return false;
        }
    }

    public static boolean install(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_MIME);
            // NEW_TASK lets a non-activity context start the installer, and the read grant lets
            // the installer open the content Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            Logger.e(e);
            return false;
        }
    }

    public static boolean isInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which becomes the
            // false result.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
