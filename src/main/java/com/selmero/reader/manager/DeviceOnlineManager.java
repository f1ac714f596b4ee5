/*
 * Sends a device-online event through the tracking log once per process, only on big-screen
 * devices; the static flag, set before sending, makes every later init call return early.
 */
package com.selmero.reader.manager;

import android.app.Application;

import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.rely.PluginRely;

/**
 * 大屏设备上线上报（只上报一次，经埋点通道）
 */
public class DeviceOnlineManager {
    private static boolean reported = false;

    public static void init(Application application) {
        if (reported || !PluginRely.isBigScreen()) {
            return;
        }
        reported = true;
        BuryingPointAPI.trackLog(new JsonObject().put("action", "设备上线").put("platform", PluginRely.getPlatform()));
    }
}
