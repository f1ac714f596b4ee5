/*
 * Safe to call often: when neither state equals 1 it returns without logging or touching Account.
 */
package com.selmero.reader.main;

import com.selmero.reader.account.Account;
import com.selmero.reader.account.NetState;
import com.selmero.reader.util.Logger;

/**
 * 联网后补拉账号数据：用户或机构上次没有从网络加载成功（NetState 为 1）时，让账号线程重新加载（消息 2）
 */
public class NetSyncHelper {

    public static void sync() {
        if (NetState.USER_STATE != 1 && NetState.TAB_STATE != 1) {
            return;
        }
        Logger.I("NetSyncHelper", "同步账号数据");
        // 类型 3 即消息 2：只重新加载失败的用户或机构
        Account.getInstance().loadAccount(3, null);
    }
}
