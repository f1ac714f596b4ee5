/*
 * Installs an APK through a PackageInstaller session: it creates a full-install session, copies
 * the file in as base.apk, and commits with a PendingIntent that broadcasts ACTION_INSTALL_RESULT
 * to this app's own package when the install finishes. The method returns before the install
 * completes and reports failures only by logging.
 */
package com.selmero.reader.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 平板（系统应用）通过 PackageInstaller 会话安装 APK；有 INSTALL_PACKAGES 权限时为静默安装
 */
public class PackageManagerCompatP {

    public static final String ACTION_INSTALL_RESULT = "com.selmero.reader.action.INSTALL_RESULT";

    public static void install(Context context, String path, PackageManager packageManager) {
        File file = new File(path);
        if (!file.isFile()) {
            Logger.E("PackageManagerCompatP", "安装包不存在：" + path);
            return;
        }
        PackageInstaller installer = packageManager.getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setSize(file.length());
        PackageInstaller.Session session = null;
        try {
            // If anything below throws, the catch abandons the session so it is not left half
            // written, and finally closes it on every path.
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = session.openWrite("base.apk", 0, file.length())) {
                byte[] buffer = new byte[65536];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // fsync ensures the written bytes reach storage before commit.
                session.fsync(out);
            }
            Intent intent = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
            // From Android S a PendingIntent must declare mutability; it is mutable so the
            // installer can add its status extras to the broadcast.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            // Using sessionId as the request code gives each session its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, flags);
            session.commit(pendingIntent.getIntentSender());
            Logger.I("PackageManagerCompatP", "提交安装 session=" + sessionId + ",path=" + path);
        } catch (Throwable e) {
            Logger.e(e);
            if (session != null) {
                session.abandon();
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
