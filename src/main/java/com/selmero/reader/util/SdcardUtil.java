/*
 * Returns the external storage root path with a trailing slash added when missing, so callers can
 * append file names directly.
 */
package com.selmero.reader.util;

import android.os.Environment;

import java.io.File;

public class SdcardUtil {

    // 共享存储根目录，以 "/" 结尾
    public static String getStorageDir() {
        File dir = Environment.getExternalStorageDirectory();
        String path = dir.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }
}
