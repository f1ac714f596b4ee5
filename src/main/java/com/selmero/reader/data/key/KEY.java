/*
 * Short string constants that name stored settings: screensaver state, teen mode, inner-book
 * update data, the current account and app flags. Values are looked up by these strings, as Shelf
 * does with INNER_UPDATE_KEY through SmallDataManager.getLong. Renaming a value leaves entries
 * already saved under the old string unreachable.
 */
package com.selmero.reader.data.key;

public interface KEY {
    String INNER_BOOK = "i_b";//内置书籍
    //是否启用屏保
    String SCREENSAVER_OPEN = "sso";
    //屏保索引
    String SCREENSAVER_INDEX = "ssi";
    //屏保开始时间
    String SCREENSAVER_START_TIME = "ssst";
    //屏保间隔时间
    String SCREENSAVER_INTERVAL_TIME = "ssit";
    //屏保版本号
    String SCREENSAVER_VERSION = "ssv";
    //更新屏保的syncKey
    String SCREENSAVER_SYNCKEY = "sssk";
    //屏保本地数据的更新
    String SCREENSAVER_LOCAL_UPDATE = "sslu";
    /**
     * The three teen mode keys use full words, not the short codes the other keys use.
     */
    String TEEN_MODE = "teen_mode"; // 青少年模式
    String TEEN_MODE_DIALOG = "teen_mode_dialog"; // 青少年模式弹窗
    String TEEN_MODE_PASSWORD = "teen_mode_password"; // 青少年模式密码
    //是否更新了Apk
    String APP_UPDATE = "a_u";
    //内置书籍的更新时间
    String INNER_UPDATE_TIME = "i_u_t";
    //内置书籍的更新状态
    String INNER_UPDATE_STATE = "i_u_e";
    //内置书籍的syncKey
    String INNER_UPDATE_KEY = "i_u_k";
    //账户信息
    String CURRENT_USER = "c_u";
    String CRASH_KEY = "crash_k";
    //标记APP进程
    String PROCESS_ID = "p_d";
    String APP_TO_BACK = "app_to_back";
    String APP_DRAK = "m_m_i0";
    String START_BOOT = "s_b";
    //用户协议
    String USER_AGREEMENT = "u_a";
}
