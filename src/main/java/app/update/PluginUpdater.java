/*
 * Checks for an app or plugin update, then either asks the user through a dialog or downloads
 * right away, and finally installs or loads what it fetched. Work runs on a thread pool and talks
 * to the screen only through messages posted to the attached host's Handler; handleMessage turns
 * them into dialogs and results. Results travel as message 5 carrying a NetInfo whose code picks
 * the next step: install, exit, or forward to the global handler. attach must come before
 * checkUpdate, since with no host nothing starts and messages are dropped. The pending fields
 * carry a deferred update, install or action across user steps.
 */
package app.update;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.app.PermissionHelper;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.fetcher.APK;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.HttpHandler;
import com.selmero.reader.global.net.callback.OnHttpCallback;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.ApkVersionInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.UpdateApkInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.util.ApkUtil;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.NetUtil;
import com.selmero.reader.util.PackageManagerCompatP;
import com.selmero.reader.util.ThreadUtils;

import download.DownloadProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class PluginUpdater {

    /**
     * Lazy singleton built with double-checked locking; volatile makes sure other threads see a
     * fully built instance.
     */
    public static volatile PluginUpdater instance;
    public static PluginUpdater getInstance() {
        if (instance == null) {
            synchronized (PluginUpdater.class) {
                if (instance == null) {
                    instance = new PluginUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Its Handler receives every UI message; while null, sendUiMessage drops messages and
     * checkUpdate returns at once.
     */
    public IBaseActivity host;
    /**
     * Held while the prompt dialog is shown so retryPendingUpdate can rerun the same update as
     * forced; it is cleared after that retry.
     */
    public UpdateApkInfo pendingUpdate;
    public NetInfo<?> pendingInfo;
    /**
     * Set to the result code (1 or 2) after a successful install, or to 3 when the user goes to
     * the permission settings; runPendingAction reads it and resets it to 0.
     */
    public int pendingAction = 0;//保存跳转动作

    //1.开始逻辑
    public void checkUpdate(int what) {
        // The work runs off the calling thread; only when what is 0 on pad or IReader builds with
        // no network does it wait 1.5 s before fetching.
        if (host == null) return;
        ThreadUtils.getStartThreadPool().execute(() -> {
            if (what == 0 && (PluginRely.isPad()||PluginRely.isIReader()) && NetUtil.isNetInvalid()) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }
            fetchUpdateInfo();
        });
    }
    //2.获取升级信息
    public final void fetchUpdateInfo() {
        // An error goes to notifyFailure with its code; a response with no data is treated as a
        // failure with code -1, and any other response is handled as not forced.
        APK.updateApk(true, new Fetcher.OnFetchFinishListener<NetInfo<UpdateApkInfo>>() {

            @Override
            public void showError(int code, String msg) {
                notifyFailure(PluginUpdater.this, code, msg);
            }

            @Override
            public void showView(NetInfo<UpdateApkInfo> model, boolean finish) {
                if (model.getData() != null) {
                    handleUpdateInfo(model.getData(), false);
                } else {
                    notifyFailure(PluginUpdater.this, -1, Fetcher.NO_WEB);
                }
            }
        });
    }

    /**
     * Forcing the rerun makes handleUpdateInfo download at once instead of prompting again.
     */
    public void retryPendingUpdate() {
        if (pendingUpdate == null) return;
        ThreadUtils.getStartThreadPool().execute(() -> {
            handleUpdateInfo(pendingUpdate, true);
            pendingUpdate = null;
        });
    }

    /**
     * String data goes into path, which installPlugin reads; anything else, such as a Uri, goes
     * into extra. The timestamp is used as a flag: 0 when the host is not a BaseActivity, so that
     * only then does handleMessage handle message 5 itself.
     */
    public final void postResult(boolean success, int code, String error, Object data) {
        NetInfo<Object> info = new NetInfo<>();
        info.setSuccess(success);
        info.setCode(code);
        if (data instanceof String) {
            info.setPath((String) data);
        } else {
            info.setExtra(data);
        }
        info.setErrorMsg(error);
        info.setTimestamp(isNotBaseActivity() ? 0L : 1L);
        sendUiMessage(5, info);
    }

    public void attach(IBaseActivity host) {
        this.host = host;
    }

    /**
     * Returns true when the message was consumed. Case 5 with a nonzero flag breaks out and
     * returns false, leaving the result to the host.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                NetInfo<?> info = (NetInfo<?>) msg.obj;
                if (info.getTimestamp() == 0) {
                    this.handleNetResult(msg.what, info);
                    return true;
                }
                break;
            case 8:
                hideProgress();
                UpdateDialogs.showUpdateDialog(host, (ApkVersionInfo) msg.obj);
                return true;
            case 3:
                // 内置书进度（BookDownloadService）也用 3，不是升级信息的交给宿主
                if (!(msg.obj instanceof ApkVersionInfo)) return false;
                hideProgress();
                UpdateDialogs.showProgressDialog(host, (ApkVersionInfo) msg.obj);
                return true;
            case 4:
                UpdateDialogs.dismissDialog();
                return true;
            default:
                return false;
        }

        return false;
    }

    //是否存在未处理的升级任务
    public boolean hasPendingUpdate() {
        return pendingUpdate != null;
    }

    /**
     * 处理强制更新逻辑
     *
     * @param update  升级内容
     * @param isForce 是否强制升级
     */
    public void handleUpdateInfo(final UpdateApkInfo update, boolean isForce) {
        // An app version takes priority over the plugin lists. Plugins are merged with updated
        // first, so with 2 updated and 1 added the list holds 3 and updated[0] carries the
        // content, title and progress for the whole batch. An empty merge posts success with code
        // 0.
        if (update.getAppVersion() != null) {
            handleAppUpdate(update, isForce);
        } else {
            List<ApkVersionInfo> updated = update.getUpdatePlugin() != null ? update.getUpdatePlugin() : new ArrayList<>();
            List<ApkVersionInfo> added = update.getAddPlugin() != null ? update.getAddPlugin() : new ArrayList<>();
            List<ApkVersionInfo> plugins = new ArrayList<>(updated);
            plugins.addAll(added);
            if (plugins.size() == 0) {
                postResult(true, 0, null, null);
                return;
            }

            ApkVersionInfo apk = plugins.get(0);
            apk.setUpdateContent(update.getUpdateContent());
            //强制更新且宿主不是BaseActivity时直接下载
            if ((apk.isForceUpdate() && isNotBaseActivity()) || isForce) {
                downloadPlugins(updated, added, plugins, apk);
                return;
            }

            pendingUpdate = update;
            apk.setTitle("插件更新");
            sendUiMessage(8, apk);
        }
    }

    //插件下载
    public final void downloadPlugins(List<ApkVersionInfo> updated, List<ApkVersionInfo> added, List<ApkVersionInfo> plugins, ApkVersionInfo apk) {
        // A null plugins list or apk is rebuilt from updated and added, so those two lists must
        // not be null. The method blocks the calling thread on Future.get until every download
        // task ends.
        if (plugins == null) {
            plugins = new ArrayList<>(updated);
            plugins.addAll(added);
        }
        if (apk == null) {
            apk = plugins.get(0);
        }
        apk.setTitle("插件下载");

        sendUiMessage(3, apk);

        List<Future<?>> tasks = new ArrayList<>();
        for (ApkVersionInfo plugin : plugins) {
            // Plugins download in parallel on the pool. A file whose size already matches is
            // skipped; on event 0 the partial file is deleted.
            tasks.add(ThreadUtils.getStartThreadPool().submit(() -> {
                String name = plugin.getUniqueKey();
                PluginPaths.prepare(PluginPaths.getPluginDir(name));

                String path = PluginPaths.getDownloadPath(name);
                File file = new File(path);
                if (isFileComplete(file, plugin)) return;

                downloadFile(plugin.getUrl(), path, (realIp, event, data) -> {
                    if (event == 0) {
                        file.delete();
                    }
                });
            }));
        }

        // Waits in submission order. Progress steps by finished task, so with 3 tasks it goes 33,
        // 66, 100. Failures are only logged, so the loading steps below still run.
        for (int i = 0, size = tasks.size(); i < size; i++) {
            try {
                tasks.get(i).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            apk.setProgress((int) ((double) (i + 1) / size * 100));
            sendUiMessage(3, apk);
        }

        int index = 0;
        apk.setTitle("插件更新");
        // Each updated plugin is loaded and its version saved as a double ("1.2" gives 1.2). A
        // parse or load exception skips that save but keeps the loop going.
        for (int i = 0, size = updated.size(); i < size; i++) {
            try {
                ApkVersionInfo pluginInfo = updated.get(i);
                String name = pluginInfo.getUniqueKey();
                Plugin plugin = PluginManager.getPlugin(name);
                plugin.load();

                PluginVersions.saveVersion(name, Double.parseDouble(pluginInfo.getVersion()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            apk.setProgress((int) ((double) (i + 1) / size * 100));
            sendUiMessage(3, apk);
        }

        apk.setTitle("插件加载");

        // Added plugins are only loaded and get no saved version; index starts at 0 from above.
        for (int size = added.size(); index < size; index++) {
            try {
                String name = added.get(index).getUniqueKey();
                Plugin plugin = PluginManager.getPlugin(name);
                plugin.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
            apk.setProgress((int) ((double) (index + 1) / size * 100));
            sendUiMessage(3, apk);
        }

        // Closes the progress dialog, then reports success with code 3.
        sendUiMessage(4, null);
        postResult(true, 3, null, null);
    }

    //应用版本更新
    public final void handleAppUpdate(UpdateApkInfo update, boolean isForce) {
        Logger.I("启动测试", "同步管理成功--apkUpdate");
        // Same force rule as the plugin path: the stored content is copied onto the version entry
        // before deciding.
        ApkVersionInfo apk = update.getAppVersion();
        apk.setUpdateContent(update.getUpdateContent());

        if (apk.isForceUpdate() && isNotBaseActivity() || isForce) {
            downloadApk(apk, true);
            return;
        }

        apk.setTitle("版本提醒");
        pendingUpdate = update;
        sendUiMessage(8, apk);
    }

    /**
     * The file is named after the version under the apk download directory. A file of the right
     * size posts its path at once with code 1 if forced or 2 if not; handleNetResult installs for
     * both codes.
     */
    public final void downloadApk(ApkVersionInfo apk, boolean forceUpdate) {
        apk.setTitle("升级下载");

        String dir = PathHelper.getApkDownloadPath();
        FileUtil.createDir(dir);
        String name = apk.getVersion();
        String path = dir + name + ".apk";

        File file = new File(path);
        if (isFileComplete(file, apk)) {
            postResult(true, forceUpdate ? 1 : 2, null, file.getAbsolutePath());
            return;
        }
        Logger.I("启动测试", "同步管理成功--下载");

        sendUiMessage(3, apk);

        // The branches treat event 7 as completion, 0 as an error (the partial file is deleted and
        // failure posted with -1), and 8 carrying DownloadProgress as progress: 512 of 2048 bytes
        // gives 25.
        downloadFile(apk.getUrl(), path, (realIp, event, data) -> {
            if (event == 7) {
                Logger.I("启动测试", "下载完成,去安装");
                sendUiMessage(4, null);
                postResult(true, forceUpdate ? 1 : 2, null, path);
                return;
            }

            if (event == 0) {
                Logger.I("启动测试", "EVENT_ON_ERROR,data=" + data.toString());
                file.delete();
                sendUiMessage(4, null);
                postResult(false, -1, "下载失败", null);
                return;
            }
            if (event == 8 && data instanceof DownloadProgress) {
                DownloadProgress progress = (DownloadProgress) data;
                int percent = (int) ((double) progress.downloaded / progress.total * 100);
                apk.setProgress(percent);
                Logger.I("启动测试", "下载进度=" + percent);
                sendUiMessage(3, apk);
            }

        });
    }

    //点击跳转取消
    public void dismissUpdate() {
        // Code 4 is not 1 or 2, so handleNetResult forwards the message what to the global
        // handler.
        postResult(false, 4, null, null);
    }

    public static void notifyFailure(PluginUpdater updater, int code, String error) {
        updater.initPluginView(code, error);
    }

    /**
     * Used for every fetch failure: router setup runs first, then the failure result is posted
     * with the given code and error.
     */
    public final void initPluginView(int code, String error) {
        Router.initApplication(true);
        Router.getPluginView(null, Router.makePluginUrl("meta_media") + "/AudioFrameView");
        Logger.I("启动测试", "插件完成发送消息=" + Thread.currentThread().getName());
        postResult(false, code, error, null);
    }

    /**
     * A message built from the host handler carries the type as what and the data as obj.
     */
    public final void sendUiMessage(int type, Object data) {
        if (host == null) return;
        Message msg = host.getHandler().obtainMessage(type, data);
        host.getHandler().sendMessage(msg);
    }

    /**
     * A new HttpHandler is made for each call, with the sync flag set before the request starts;
     * the callback receives every event for that file.
     */
    public final void downloadFile(String url, String path, OnHttpCallback callback) {
        HttpHandler handler = new HttpHandler();
        handler.sync = true;
        handler.setOnHttpCallback(callback);
        handler.sendRequestForFile(url, path);
    }

    //文件是否存在,存在的话是否正确
    public final boolean isFileComplete(File file, ApkVersionInfo apk) {
        if (!file.exists()) return false;
        if (file.length() != apk.getFileSize()) {
            file.delete();
            return false;
        }
        return true;
    }

    //本地安装
    public static boolean installApkFromPath(String path) {
        // On pad the install goes through PackageManagerCompatP and is counted as success without
        // a result; otherwise ApkUtil's result is returned.
        boolean success;
        if (!PluginRely.isPad()) {
            PluginRely.isIReader();
            success = ApkUtil.install(MetaApplication.getInstance(), path);
        } else {
            PackageManagerCompatP.install(MetaApplication.getInstance(), path, MetaApplication.getInstance().getPackageManager());
            success = true;
        }
        return success;
    }

    public static boolean installApkFromUri(Uri path) {
        return ApkUtil.install(MetaApplication.getInstance(), path);
    }

    /**
     * A null host counts as a BaseActivity here, which turns off forced direct downloads and sets
     * the result flag to 1.
     */
    public final boolean isNotBaseActivity() {
        if (this.host == null || this.host instanceof BaseActivity) {
            return false;
        }
        return true;
    }

    /**
     * Reads and clears the action before acting, so a repeated call does nothing. 1 ends the app,
     * 2 sends message 5 to the global handler, and 3 retries the install saved before the settings
     * visit.
     */
    public void runPendingAction() {
        Logger.i("启动测试：" + pendingAction);
        int action = pendingAction;
        pendingAction = 0;
        if (action == 1) {
            exitApp(host.getActivity());
        } else if (action == 2) {
            PluginRely.getGlobalHandler().sendEmptyMessage(5);
        } else if (action == 3 && pendingInfo != null) {
            installPlugin(pendingInfo);
            pendingInfo = null;
        }
    }

    /**
     * Codes 1 and 2 come from downloadApk and carry an apk path; all other codes are forwarded
     * using the message what.
     */
    public final void handleNetResult(int what, NetInfo<?> info) {
        if (info.getCode() == 1 || info.getCode() == 2) {
            installPlugin(info);
        } else {
            PluginRely.getGlobalHandler().sendEmptyMessage(what);
        }
    }

    /**
     * Path takes priority over a Uri in extra; with neither, success stays false and message 5 is
     * sent. After a successful install the info code is kept as the pending action.
     */
    public final void installPlugin(NetInfo<?> info) {
        if (ApkUtil.isUnknownSourcesEnabled(host.getActivity())) {
            if (PluginRely.isBigScreen()) {
                SmallDataManager.getInstance().setBoolean("app_to_back", true);
            }

            boolean success = false;
            if (!TextUtils.isEmpty(info.getPath())) {
                success = installApkFromPath(info.getPath());
            } else if (info.getExtra() instanceof Uri) {
                success = installApkFromUri((Uri) info.getExtra());
            }

            if (success) {
                pendingAction = info.getCode();
            } else {
                PluginRely.getGlobalHandler().sendEmptyMessage(5);
            }

        } else {
            showInstallPermissionDialog(info);
        }
    }

    /**
     * Needs a non-null host.
     */
    public final void hideProgress() {
        host.hideProgressDialog();
    }

    /**
     * Finishes the activity, then kills the process and exits the VM; a null activity does
     * nothing.
     */
    public static void exitApp(Activity activity) {
        if (activity == null) return;
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * A click value of 0 sends message 5 and stops; any other value saves the info with action 3
     * and opens this app's details screen so the user can allow installs.
     */
    public final void showInstallPermissionDialog(NetInfo<?> info) {
        new CenterCommentDialog(host.getActivity())
                .setTitle("开启升级应用")
                .setContent("点击确定后：继续点击->高级->安装未知应用->允许开启")
                .setRight("确定")
                .setLeft("取消")
                .setOnDialogClickListener((dialog, which, data) -> {
                    dialog.dismiss();
                    if (which == 0) {
                        PluginRely.getGlobalHandler().sendEmptyMessage(5);
                        return;
                    }
                    this.pendingAction = 3;
                    this.pendingInfo = info;
                    PermissionHelper.showInstalledAppDetails(this.host.getActivity(), this.host.getActivity().getPackageName());
                }).show();
    }
}
