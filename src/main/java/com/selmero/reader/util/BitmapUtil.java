/*
 * Decodes a Base64 string, with or without a data URL prefix, into a Bitmap.
 */
package com.selmero.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

public class BitmapUtil {

    /**
     * 支持带 "data:image/...;base64," 前缀的字符串，解码失败返回 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf(',');
        // Only a "data:" string containing a comma is stripped, e.g. "data:image/png;base64,XYZ"
        // becomes "XYZ"; plain Base64 passes through unchanged.
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image, so valid Base64 of
            // non-image data also yields null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Logger.e(e);
            return null;
        }
    }
}
