/*
 * Wraps a Handler whose Callback is this object, so messages posted through getHandler() reach
 * handleMessage on the thread whose looper was current at construction, or on the main thread if
 * that thread had no looper. Once the activity or callback has been collected, messages are
 * dropped. Otherwise, codes nobody else claims fall through to built-in actions: app-update
 * results, toasts, loading indicators, plugin updates and import progress. An update result with
 * an install code leads into installApk, which either installs from a file path or content Uri or
 * asks the user to allow unknown sources. The lifecycle hooks are empty here, and
 * WebActivityHandler overrides several of them.
 */
package com.selmero.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.update.PluginUpdater;
import app.update.UpdateDialogs;

import com.selmero.reader.data.external.ExternalImportManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.util.ApkUtil;

import java.lang.ref.WeakReference;

import toast.ToastUtil;

/**
 * Holds the activity, callback and data only weakly, so queued messages do not keep a finished
 * activity alive. A message goes to the callback first, then to PluginUpdater, and only then to the
 * built-in codes.
 */
public class ActivityMessageHandler<T> implements Handler.Callback {

    /**
     * Set to true by the WebActivityHandler constructor.
     */
    public boolean webMode = false;
    /**
     * Becomes null after release(), so getHandler() can return null from then on.
     */
    public Handler handler;
    public WeakReference<Activity> activityRef;
    public WeakReference<Handler.Callback> callbackRef;
    public WeakReference<T> dataRef;

    public ActivityMessageHandler(Activity activity, Handler.Callback callback, T data) {
        activityRef = new WeakReference<>(activity);
        callbackRef = new WeakReference<>(callback);
        dataRef = new WeakReference<>(data);

        // Looper.myLooper() is null on a thread that never prepared a looper; falling back to the
        // main looper keeps construction from failing and delivers messages on the UI thread.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper, this);
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message and runnable on this handler;
     * because the field is then nulled, a second call does nothing.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * 显示开启安装未知应用的提示对话框
     */
    public final void showUnknownSourcesDialog() {
        new CenterCommentDialog(getActivity())
                .setTitle("开启升级应用")
                .setContent("点击确定后：继续点击->高级->安装未知应用->允许开启")
                .setRight("确定")
                .setLeft("取消")
                .setOnDialogClickListener((dialog, which, value) -> {
                    dialog.dismiss();
                    // Only which == 1 opens the app details screen, where the user can allow
                    // installs; any other click only dismisses.
                    if (which == 1) { //点击确定打开应用详情页
                        PermissionHelper.showInstalledAppDetails(getActivity(), getActivity().getPackageName());
                    }
                }).show();
    }

    /**
     * A non-empty path wins over the extra. Example: an empty path with a Uri extra installs from
     * the Uri, while an empty path with any other extra gives false and the failure toast. If
     * unknown sources are off, nothing is installed and only the dialog is shown.
     */
    public final void installApk(NetInfo<?> info) {
        if (ApkUtil.isUnknownSourcesEnabled(getActivity())) {
            boolean result;
            if (!TextUtils.isEmpty(info.getPath())) {
                result = PluginUpdater.installApkFromPath(info.getPath());
            } else if (info.getExtra() instanceof Uri) {
                result = PluginUpdater.installApkFromUri((Uri) info.getExtra());
            } else {
                result = false;
            }
            if (!result) {
                PluginRely.showToast("安装失败！");
            }
        } else { //开启安装未知应用
            showUnknownSourcesDialog();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning true for a collected callback or activity consumes the message, so neither
        // PluginUpdater nor the codes below see it.
        if (callbackRef == null || callbackRef.get() == null) {
            return true;
        }
        if (activityRef == null || activityRef.get() == null) {
            return true;
        }
        if (callbackRef != null && callbackRef.get() != null) {
            if (callbackRef.get().handleMessage(msg)) {
                return true;
            }
        }

        // A code that PluginUpdater claims never reaches the switch below.
        if (PluginUpdater.getInstance().handleMessage(msg)) {
            return true;
        }
        Activity activity = activityRef.get();
        switch (msg.what) {
            // Expects msg.obj to be a NetInfo and the activity to extend BaseActivity; the
            // progress dialog is hidden before the result code is examined.
            case 5:
                BaseActivity baseActivity = ((BaseActivity) activity);
                baseActivity.hideProgressDialog();
                NetInfo<?> info = (NetInfo<?>) msg.obj;
                // Example: code 2 installs like code 1, code 3 shows the permission dialog, and
                // any code outside 0 to 4 shows getErrorMsg() only when isShowAppUpdateToast() is
                // true.
                switch (info.getCode()) {
                    case 0: //无更新
                        if (baseActivity.isShowAppUpdateToast()) {
                            ToastUtil.show("暂无更新");
                        }
                        break;
                    case 1://安装
                    case 2:
                        installApk(info);
                        break;
                    case 3:
                        UpdateDialogs.showPermissionDialog((IBaseActivity) activity);
                        break;
                    case 4:
                        ToastUtil.show("取消更新");
                        break;
                    default:
                        if (baseActivity.isShowAppUpdateToast()) {
                            ToastUtil.show(info.getErrorMsg());
                        }
                        break;
                }
                return true;
            case 2:
                // Any obj that is not a String is ignored, but the message still counts as
                // handled.
                if (msg.obj instanceof String) {
                    ToastUtil.show((String) msg.obj);
                }
                return true;
            case 20:
                // Expects msg.obj to be a Spanned.
                ToastUtil.showSpanned((Spanned) msg.obj);
                return true;
            case 21:
                // Expects msg.obj to be an Integer.
                ToastUtil.showRes((Integer) msg.obj);
                return true;
            case 22:
                //showLoading
                if (activityRef.get() != null) {
                    if (activityRef.get() instanceof BaseActivity) {
                        BaseActivity loadingActivity = (BaseActivity) activityRef.get();
                        String progressText = null;
                        // Without a String in obj, realShowLoading receives null.
                        if (msg.obj instanceof String) {
                            progressText = (String) msg.obj;
                        }
                        loadingActivity.realShowLoading(progressText);
                    }
                }
                return true;
            case 23:
                //hideLoading
                if (activityRef.get() != null) {
                    if (activityRef.get() instanceof BaseActivity) {
                        ((BaseActivity) activityRef.get()).cancelProgressDialog();
                    }
                }
                return true;
            case 13:
                // Forwards the Integer in obj to PUManager with a null first argument.
                PUManager.getInstance().update(null, (Integer) msg.obj);
                return true;
            // Hands the activity and the raw obj to ExternalImportManager, which shows the import
            // progress dialog.
            case ExternalImportManager.MSG_IMPORT_PROGRESS:
                //导入本地文件时展示进度
                ExternalImportManager.getInstance().showProgressDialog(activityRef.get(), msg.obj);
                return true;
            // Returning false lets the Handler run its own handleMessage for codes not listed
            // here.
            default:
                return false;
        }
    }

    /**
     * Returns null once the activity has been collected.
     */
    public Activity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }
}
