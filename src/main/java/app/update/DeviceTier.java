/*
 * Classifies the device into levels 1 to 3 by total RAM and keeps the answer in a static field
 * after the first call, where 0 means not yet computed.
 */
package app.update;

import android.app.ActivityManager;
import android.content.Context;

import com.selmero.reader.app.APP;

/**
 * 设备档次：按内存分 1~3 档，3 档（内存小于 1G）不能阅读
 */
public class DeviceTier {
    private static int level = 0;

    public static int getLevel() {
        if (level == 0) {
            long total = 0;
            try {
                ActivityManager manager = (ActivityManager) APP.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(info);
                total = info.totalMem;
            } catch (Throwable ignored) {
            }
            // Unknown memory (lookup threw or reported 0) counts as level 1, like 2 GiB or more;
            // 1.5 GiB gives level 2 and 768 MiB gives level 3.
            if (total <= 0 || total >= 2048L * 1024 * 1024) {
                level = 1;
            } else if (total >= 1024L * 1024 * 1024) {
                level = 2;
            } else {
                level = 3;
            }
        }
        return level;
    }
}
