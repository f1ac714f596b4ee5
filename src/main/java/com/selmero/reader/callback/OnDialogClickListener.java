package com.selmero.reader.callback;

import android.view.View;

import com.selmero.reader.ui.dialog.BaseDialog;

/**
 * 弹窗按钮点击回调
 * which: 0 左侧/取消，1 右侧/确认，5 清除图标
 */
public interface OnDialogClickListener {
    void onClick(BaseDialog dialog, int which, View view);
}
