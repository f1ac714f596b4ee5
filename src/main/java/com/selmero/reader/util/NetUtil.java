/*
 * True when Device.getNetType reports no connected network (-1).
 */
package com.selmero.reader.util;

public class NetUtil {

    // 当前没有可用网络
    public static boolean isNetInvalid() {
        return Device.getNetType() == -1;
    }
}
