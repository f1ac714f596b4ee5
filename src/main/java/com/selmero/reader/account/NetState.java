/*
 * Static flags, one per data area, where 1 asks the matching screen to reload. reset sets all
 * three back to 0.
 */
package com.selmero.reader.account;

/**
 * 数据加载状态，1 表示需要重新加载
 */
public class NetState {
    public static byte USER_STATE = 0;
    public static byte TAB_STATE = 0;
    public static byte SHELF_STATE = 0;

    // 切换或退出账号后清除所有待刷新标记
    public static void reset() {
        USER_STATE = 0;
        TAB_STATE = 0;
        SHELF_STATE = 0;
    }
}
