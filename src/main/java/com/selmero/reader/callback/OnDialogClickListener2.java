package com.selmero.reader.callback;

import com.selmero.reader.ui.dialog.BaseDialog;

/**
 * 拒绝/受限提示弹窗的按钮回调
 * which 同 OnDialogClickListener，data 为调用方传入的对象，原样带回
 */
public interface OnDialogClickListener2 {
    void onClick(BaseDialog dialog, int which, Object data);
}
