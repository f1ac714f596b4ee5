/*
 * Handles the server's reply to uploading a verified phone number with its SMS code. On success it
 * shows a toast and closes screens through the activity stack. On failure it shows the server
 * message, except for the already-registered error when merging is permitted: then it asks the
 * user to merge accounts and hands the same phone and code back to the fragment's doMergeAccount.
 */
package phonebind;

import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.ui.dialog.CenterCommentDialog;

public class PhoneUploadListener extends Fetcher.OnFetchFinishListener<NetInfo<Object>> {
    /**
     * The fragment supplies the dialog context and runs the merge. Phone and code are kept so that
     * a merge resends exactly the pair that was just uploaded.
     */
    public final PhoneVerifyFragment fragment;
    public final String phone;
    public final String code;

    public PhoneUploadListener(PhoneVerifyFragment fragment, String phone, String code) {
        this.fragment = fragment;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public void showError(int errorCode, String msg) {
        // 4001089: the number already has an account, offer to merge when allowed
        if (errorCode == 4001089 && AccountPermissionManager.getInstance().show("meta_mine/account/merge", false)) {
            new CenterCommentDialog(fragment.getContext())
                    .setTitle("合并账号")
                    .setContent("该手机号已注册过账号，是否合并为一个账号?账号合并后，原有数据将会合并不会丢失")
                    .setLeft("取消合并")
                    .right(title -> {
                        title.setTextColor(PluginRely.getHighlightColor());
                        title.setText("确认合并账号");
                    })
                    .setOnDialogClickListener((dialog, which, view) -> {
                        dialog.dismiss();
                        // Only a click reported as 1 starts the merge; any other click just closes
                        // the dialog.
                        if (which == 1) {
                            fragment.doMergeAccount(phone, code);
                        }
                    })
                    .show();
        } else {
            PluginRely.showToast(msg);
        }
    }

    @Override
    public void showView(NetInfo<Object> netInfo, boolean isForceNet) {
        PluginRely.showToast("完成操作");
        ActivityStack.getInstance().finishAbove();
    }
}
