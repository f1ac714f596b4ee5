/*
 * Routes a page's messages to shared UI handling through a Handler bound to the constructing
 * thread's looper, or to the main looper if that thread has none. handleMessage first lets the
 * page's own callback claim a message, then PluginUpdater. Only after both decline does it handle
 * toasts, loading dialogs, app-update results, plugin updates and import progress itself. The
 * activity, callback and controller are held weakly, so messages are swallowed once they are
 * collected. onDestroy clears pending messages and drops the handler.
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

import toast.ToastUtil;

import com.selmero.reader.data.external.ExternalImportManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.util.ApkUtil;

import java.lang.ref.WeakReference;

public class HandlerController<T> implements Handler.Callback {
    protected boolean isWebPage = false;

    /**
     * Weak references, so queued messages do not keep a destroyed page or its controller alive.
     */
    protected WeakReference<Activity> mActivity;
    protected WeakReference<Handler.Callback> mCallback;
    public Handler mHandler;
    protected WeakReference<T> mControler;

    public HandlerController(Activity activity, Handler.Callback callback, T controler) {
        mActivity = new WeakReference<Activity>(activity);
        mCallback = new WeakReference<Handler.Callback>(callback);
        mControler = new WeakReference<T>(controler);
        // Falls back to the main looper on a thread without a Looper, since a Handler needs one.
        Looper looper = Looper.myLooper();
        if (looper == null)
            looper = Looper.getMainLooper();
        mHandler = new Handler(looper, this);
    }

    public Activity getActivity() {
        if (mActivity != null && mActivity.get() != null)
            return mActivity.get();
        return null;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void hideProgressDialog() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        if (mHandler == null) return;
        // Removes every pending message and runnable; afterwards getHandler returns null, so
        // callers must check before posting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    public void onStop() {
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning true marks the message as consumed, so once the callback or activity is
        // collected nothing reaches the Handler's own handleMessage.
        if (mCallback == null || mCallback.get() == null) return true;
        if (mActivity == null || mActivity.get() == null) return true;

        if (mCallback != null && mCallback.get() != null
                && mCallback.get().handleMessage(msg))
            return true;

        // PluginUpdater sees a message only after the page callback declines it.
        if (PluginUpdater.getInstance().handleMessage(msg)) return true;

        final Activity activity = mActivity.get();
        switch (msg.what) {
            case 2: {
                if (msg.obj instanceof String)
                    ToastUtil.show((String) msg.obj);
            }
            break;

            // App-update result, and the activity must be a BaseActivity because it is cast
            // without a check. Code 0 and unknown codes show a toast only when the activity asks
            // for update toasts; 4 always shows the cancel toast; 1 and 2 start installation.
            case 5: {
                ((BaseActivity) activity).hideProgressDialog();
                NetInfo<?> data = (NetInfo<?>) msg.obj;
                switch (data.getCode()) {
                    case 0:
                        if (((BaseActivity) activity).isShowAppUpdateToast())
                            ToastUtil.show("暂无更新");
                        break;
                    case 4:
                        ToastUtil.show("取消更新");
                        break;
                    // 提示安装
                    case 1:
                    case 2:
                        install(data);
                        break;
                    // 插件更新完成（已加载）
                    case 3:
                        break;

                    default:
                        if (((BaseActivity) activity).isShowAppUpdateToast())
                            ToastUtil.show(data.getErrorMsg());
                        break;
                }
            }
            break;

            case 13: {
                // msg.obj is cast to Integer, so it must hold one.
                PUManager.getInstance().update(null, (Integer) msg.obj);
            }
            break;

            case ExternalImportManager.MSG_IMPORT_PROGRESS:
                ExternalImportManager.getInstance().showProgressDialog(mActivity.get(), msg.obj);
                break;

            case 22:
                // Payloads that are not Strings show the loading dialog with a null title.
                if (mActivity.get() != null && mActivity.get() instanceof BaseActivity) {
                    ((BaseActivity) mActivity.get()).realShowLoading(msg.obj instanceof String ? (String) msg.obj : null);
                }
                break;
            case 23:
                if (mActivity.get() != null && mActivity.get() instanceof BaseActivity)
                    ((BaseActivity) mActivity.get()).cancelProgressDialog();
                break;
            case 20: {
                ToastUtil.showSpanned((Spanned) msg.obj);
            }
            break;
            case 21:
                ToastUtil.showRes((Integer) msg.obj);
                break;
            // Unhandled codes return false, so the Android Handler falls back to its own
            // handleMessage.
            default:
                return false;
        }
        return true;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Starts the request from the controller so the result returns to it; controllers that are
        // neither an Activity nor a BaseFragment are ignored.
        if (mControler == null || mControler.get() == null) return;
        if (mControler.get() instanceof Activity) {
            ((Activity) mControler.get()).startActivityForResult(intent, requestCode);
        } else if (mControler.get() instanceof BaseFragment) {
            ((BaseFragment) mControler.get()).startActivityForResult(intent, requestCode);
        }
    }

    private void install(NetInfo<?> netInfo) {
        // Installation requires installs from unknown sources to be allowed; otherwise the
        // settings dialog is shown and nothing is installed.
        if (!ApkUtil.isUnknownSourcesEnabled(getActivity())) {
            // 开启安装选项
            showSettingsDialog();
            return;
        }

        // 文件安装
        boolean isInstalled = false;
        // A non-empty path wins over a Uri extra; with neither, isInstalled stays false and the
        // failure toast appears.
        if (!TextUtils.isEmpty(netInfo.getPath()))
            isInstalled = PluginUpdater.installApkFromPath(netInfo.getPath());
        else if (netInfo.getExtra() instanceof Uri)
            isInstalled = PluginUpdater.installApkFromUri((Uri) netInfo.getExtra());

        if (!isInstalled) {
            // 弹出提示
            PluginRely.showToast("安装失败！");
        }
    }

    /**
     * 为安装跳转到指定设置
     */
    private void showSettingsDialog() {
        // 手动打开授权
        new CenterCommentDialog(getActivity())
                .setTitle("开启升级应用")
                .setContent("点击确定后：继续点击->高级->安装未知应用->允许开启")
                .setRight("确定")
                .setLeft("取消")
                .setOnDialogClickListener((dialog, which, view) -> {
                    dialog.dismiss();
                    // Both buttons dismiss the dialog; only which == 1 goes on to open the
                    // installed-app details for this package.
                    if (which == 1)
                        PermissionHelper.showInstalledAppDetails(getActivity(),
                                getActivity().getPackageName());
                })
                .show();
    }
}
