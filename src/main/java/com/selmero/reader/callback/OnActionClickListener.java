package com.selmero.reader.callback;

import android.view.View;

/**
 * 打开/跳转动作的结果回调
 * code: 0 成功，1 失败
 */
public interface OnActionClickListener {
    void onActionClick(int code, View view, Object data);
}
