/*
 * Keeps the common request headers for the whole process in one static map behind a lazily created
 * singleton. Every instance method runs under the same lock, and each one other than application()
 * first calls it if the map is still null, so whichever runs first fills the device and app
 * fields. init, switchTenant and clear set the per-user TenantId, Token and AppId entries.
 * getCommentHeaderParms hands out a HashMap copy, so later changes on either side don't reach the
 * other.
 */
package com.selmero.reader.global.net;

import android.os.Build;

import com.selmero.reader.app.APP;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络参数配置
 */
public class NetConfig {
    /**
     * Takes the system http.agent property, or, when it is unset, a Dalvik-style string built from
     * the OS release and device model; the value is also stored as the User-Agent header.
     */
    public static String UA = System.getProperty("http.agent",
            "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    /**
     * A zero-length array used only as a monitor. Java monitors are reentrant, so methods holding
     * it can call application(), which takes it again.
     */
    private final Object[] lock = new Object[0];
    /**
     * volatile lets the double-checked locking in instance() publish a fully built object.
     */
    private volatile static NetConfig config;
    private volatile static Map<String, String> headParams;

    private NetConfig() {
    }

    public static NetConfig instance() {
        if (config == null) {
            synchronized (NetConfig.class) {
                if (config == null) {
                    config = new NetConfig();
                }
            }
        }
        return config;
    }


    /**
     * Creates the map only when it is absent and keeps any existing entries.
     */
    private static void resetParms() {
        if (headParams == null) {
            headParams = new HashMap<>();
        }
    }

    /**
     * Writes the device and app entries, overwriting earlier values on a repeat call, while
     * TenantId, Token and AppId stay. Serial is added only when PluginRely.isIReader() is true.
     */
    public void application() {
        synchronized (lock) {
            resetParms();
            headParams.put("Platform", Device.PLATFORM);
            headParams.put("imei", Device.getIMEI());
            headParams.put("MetaPkg", APP.getPackageName());
            // apk的版本号
            headParams.put("AppVersion", "2.4.2");
            // 版本标识
            headParams.put("Version", (PluginRely.isIReader() || PluginRely.isBigScreen()) ? "2.6" : "2.7");
            if (PluginRely.isIReader()) {
                headParams.put("Serial", APP.fetchDeviceId());
            }
            headParams.put("User-Agent", UA);
        }
    }

    /**
     * Sets the user entries to empty strings instead of removing them, so copies from
     * getCommentHeaderParms still carry all three keys.
     */
    public void clear() {
        synchronized (lock) {
            if (headParams == null) {
                application();
            }
            headParams.put("TenantId", "");
            headParams.put("Token", "");
            headParams.put("AppId", "");
        }
    }

    public Map<String, String> getCommentHeaderParms() {
        synchronized (lock) {
            if (headParams == null) {
                application();
            }
            return new HashMap<>(headParams);
        }
    }

    /**
     * Returns null until init, switchTenant or clear stores TenantId, because application()
     * doesn't set it.
     */
    public String getTenantId() {
        synchronized (lock) {
            if (headParams == null) {
                application();
            }
            return headParams.get("TenantId");
        }
    }

    public String getToken() {
        synchronized (lock) {
            if (headParams == null) {
                application();
            }
            return headParams.get("Token");
        }
    }

    public String getVersion() {
        synchronized (lock) {
            if (headParams == null) {
                application();
            }
            return headParams.get("Version");
        }
    }

    /**
     * user must not be null. TenantId goes through String.valueOf, so a user whose tenant id is 42
     * is stored as "42".
     */
    public void init(User user) {
        synchronized (lock) {
            if (headParams == null) {
                application();
            }
            // 租户id
            headParams.put("TenantId", String.valueOf(user.getTenantId()));
            // token用于标识用户
            headParams.put("Token", user.getToken());
            // 应用id
            headParams.put("AppId", user.getAppId());
        }
    }

    /**
     * 只替换TenantId
     *
     * @param tenantId
     */
    public void switchTenant(long tenantId) {
        // A tenantId of 7 is stored as "7".
        synchronized (lock) {
            if (headParams == null) {
                application();
            }
            headParams.put("TenantId", String.valueOf(tenantId));
        }
    }
}
