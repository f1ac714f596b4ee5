/*
 * Shows the update prompt, the download progress and the install-permission prompt on the host's
 * activity. The prompt and the progress dialog share one static slot, so opening either dismisses
 * the one held there. The progress flag tells showProgressDialog whether it may just change the
 * text of the current dialog. The prompt's right button retries the pending update through
 * PluginUpdater and any other button dismisses it. The permission dialog is not kept in the slot.
 */
package app.update;

import android.app.Activity;

import com.selmero.reader.app.PermissionHelper;
import com.selmero.reader.model.bean.ApkVersionInfo;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.ui.dialog.CenterCommentDialog;

/**
 * 升级弹窗：升级提示、下载进度、安装权限。按钮 0 为左（取消），1 为右（确定）
 */
public class UpdateDialogs {
    /**
     * Holds the current prompt or progress dialog; dismissDialog closes it and sets this to null.
     */
    private static CenterCommentDialog dialog;
    // 当前弹窗是否为进度框
    private static boolean progress;

    public static void showUpdateDialog(IBaseActivity host, ApkVersionInfo apk) {
        Activity activity = activityOf(host);
        if (activity == null || apk == null) {
            return;
        }
        // Closes a previous prompt or progress dialog so it does not stay under the new one.
        dismissDialog();
        CenterCommentDialog updateDialog = new CenterCommentDialog(activity);
        updateDialog.setTitle(apk.getTitle())
                .setContent(apk.getUpdateContent())
                .setRight("立即更新")
                .setLeft(apk.isForceUpdate() ? "退出" : "取消")
                .setOnDialogClickListener((d, which, view) -> {
                    d.dismiss();
                    // which is 1 only for the right button; 0 or any other value takes the dismiss
                    // path.
                    if (which == 1) {
                        PluginUpdater.getInstance().retryPendingUpdate();
                    } else {
                        PluginUpdater.getInstance().dismissUpdate();
                    }
                });
        // Not cancelable, so back press cannot close it without a choice.
        updateDialog.setCancelable(false);
        dialog = updateDialog;
        // Marks the slot as a prompt, so the next progress call builds a new dialog instead of
        // reusing this one.
        progress = false;
        updateDialog.show();
    }

    /**
     * 同一个进度框随进度刷新
     */
    public static void showProgressDialog(IBaseActivity host, ApkVersionInfo apk) {
        Activity activity = activityOf(host);
        if (activity == null || apk == null) {
            return;
        }
        // For progress 42 the text reads "已完成 42%".
        String content = "已完成 " + apk.getProgress() + "%";
        // Reused only when the held dialog is a progress dialog, still showing and owned by this
        // activity; after switching activity a fresh one is built.
        if (progress && dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            dialog.setTitle(apk.getTitle()).setContent(content);
            return;
        }
        dismissDialog();
        CenterCommentDialog progressDialog = new CenterCommentDialog(activity);
        progressDialog.setTitle(apk.getTitle()).setContent(content);
        progressDialog.setCancelable(false);
        // The owner activity is what the reuse check above compares against.
        progressDialog.setOwnerActivity(activity);
        dialog = progressDialog;
        progress = true;
        progressDialog.show();
        // With both buttons hidden and cancel disabled, the progress dialog closes only through
        // dismissDialog.
        progressDialog.getSubmit().setVisibility(android.view.View.GONE);
        progressDialog.getCancel().setVisibility(android.view.View.GONE);
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static void showPermissionDialog(IBaseActivity host) {
        Activity activity = activityOf(host);
        if (activity == null) {
            return;
        }
        new CenterCommentDialog(activity)
                .setTitle("开启升级应用")
                .setContent("点击确定后：继续点击->高级->安装未知应用->允许开启")
                .setRight("确定")
                .setLeft("取消")
                .setOnDialogClickListener((d, which, view) -> {
                    d.dismiss();
                    if (which == 1) {
                        // Passes this app's own package name, so the details screen shown is for
                        // this app.
                        PermissionHelper.showInstalledAppDetails(activity, activity.getPackageName());
                    }
                }).show();
    }

    private static Activity activityOf(IBaseActivity host) {
        // Null for a missing or finishing activity, so each show method returns without showing
        // anything in that case.
        if (host == null || host.getActivity() == null || host.getActivity().isFinishing()) {
            return null;
        }
        return host.getActivity();
    }
}
