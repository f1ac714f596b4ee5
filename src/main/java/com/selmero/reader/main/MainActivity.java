/*
 * Runs the home screen. The constructor attaches a MainPresenter, onCreate builds a
 * MainTabFrameLayout root and starts the home tab fragment into it, and onPostCreate does launch
 * work: sync, auto download, intent routing, delayed imports on non-phones, the teen-mode notice
 * and crash follow-up. A main-thread handler registers one shared broadcast receiver, for USB
 * media on big screens and pads or for borrowing and screen-on events on iReader devices, and
 * onDestroy unregisters it. New intents either route elsewhere or reset the fragment stack back to
 * home.
 */
package com.selmero.reader.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.selmero.reader.account.NetState;
import com.selmero.reader.app.APP;
import com.selmero.reader.callback.OnGetRootViewCallback;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.external.ExternalImportManager;
import com.selmero.reader.data.external.UsbInsertionManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.inner.LocalEpubAnalysis;
import com.selmero.reader.main.tab.MainTabFrameLayout;
import com.selmero.reader.manager.DeviceOnlineManager;
import com.selmero.reader.request.RequestManager;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.view.ScreensaverView;
import com.selmero.reader.util.BorrowingManager;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.NetUtil;

import app.crash.CrashRecovery;

import app.maintab.MainTabFragment;

import monitor.AppMonitor;

import popup.HomePopupManager;

import presenter.MainPresenter;

import web.jsbridge.UserSession;

public class MainActivity extends HomeSerialPortActivity<MainPresenter> implements OnGetRootViewCallback {
    public ViewGroup rootLayout;
    public MainTabFragment homeFragment;

    public MainActivity(){
        // The presenter is set at construction, before any lifecycle method runs.
        setPresenter(new MainPresenter(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tabs are laid out for the new orientation before the base class handles the change.
        updateTabForOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Handler getHandler() {
        // Null until initHomeFragment runs in onCreate; until then the base handler is used.
        if (null != homeFragment) {
            return homeFragment.getHandler();
        }

        return super.getHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.I("测试崩溃", "MainActivity我启动了123456");
        if (getIntent() != null) {
            // Both animation extras are forced off on the launching intent before the base
            // onCreate runs.
            getIntent().putExtra("isShowInAni", false);
            getIntent().putExtra("isShowOutAni", false);
        }
        configWindowChanged();
        super.onCreate(savedInstanceState);
        // The message is queued on the main looper, so receiver registration runs after onCreate
        // returns rather than inside it.
        uiHandler.sendEmptyMessage(1);
        AppMonitor.getInstance().start(); // 启动监听
        // The casts in updateTabForOrientation and updateTabLayout rely on the root being this
        // MainTabFrameLayout.
        rootLayout = new MainTabFrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(rootLayout);

        // The home fragment is started into rootLayout, so this has to follow the creation of
        // rootLayout.
        initHomeFragment();
        Logger.I("优化测试启动","onCreate用时="+(System.currentTimeMillis()-lastActiveTime));
        lastActiveTime = System.currentTimeMillis();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The borrowing service is started on every start; on phones the tab layout is then set to
        // its landscape form whatever the actual orientation.
        PluginRely.startBorrowingService(this.getContext());
        updateTabLayout();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync runs only with a usable network and a user state of 1.
        if (!NetUtil.isNetInvalid() && NetState.USER_STATE == 1) {
            NetSyncHelper.sync();
        }
        // 自动进入下载管理页
        if (AccountPermissionManager.getInstance().runFunction("meta_home/downloadBook", false)) {
            RequestManager.getInstance().sendRequest(RequestManager.TYPE_AUTO_DOWNLOAD);

            // Auto download is requested wherever the permission allows it, but the jump to page
            // 110 is skipped on big screens.
            if (!PluginRely.isBigScreen()) {
                PluginRely.jump(null, 110, null);
            }
        }

        // Posting defers intent routing until onPostCreate has finished and the main-thread work
        // already queued has run.
        APP.getMainHandler().post(() -> { // 处理intent中的数据
            handleIntent(getIntent());
        });

        if (!PluginRely.isPhone()) {
            // After a 4000 ms delay on non-phone devices: if the no-network dialog is shown
            // nothing else happens; otherwise big screens and pads import books, and only big
            // screens fetch the screensaver config.
            APP.getMainHandler().postDelayed(() -> {
                if (PluginRely.noNetDialog(this)) {
                    return;
                }

                if (PluginRely.isBigScreen() || PluginRely.isPad()) {
                    importBooksInBackground();
                    if (PluginRely.isBigScreen()) {
                        ScreensaverView.fetchScreensaverConfig();
                    }
                }
            }, 4000);
        }

        if (PluginRely.isBigScreen()) { // 设备在线监测
            DeviceOnlineManager.init(getApplication());
        }

        // Shown only for comic builds while the stored value is 0; the left button stores 2 and
        // opens login, the right stores 1, so either choice keeps the notice from coming back.
        if (PluginRely.isComic() && SmallDataManager.getInstance().getInt("teen_mode_dialog", 0) == 0) {
            CenterCommentDialog teenDialog = new CenterCommentDialog(getContext());
            teenDialog.setTitle("青少年模式").setContent("为呵护未成年人健康成长，本应用已开启青少年模式保护。")
                    .left(view -> {
                        view.setTextColor(PluginRely.getHighlightColor());
                        view.setText("青少年模式");
                    })
                    .setRight("我知道了")
                    .setOnDialogClickListener((dialog, which, id) -> {
                        dialog.dismiss();
                        if (which == 0) {
                            SmallDataManager.getInstance().putInt("teen_mode_dialog", 2);
                            PluginRely.openLogin(0);
                        } else {
                            SmallDataManager.getInstance().putInt("teen_mode_dialog", 1);
                        }
                    })
                    .show();
        }

        int crashTag = SmallDataManager.getInstance().getInt("crash_k");
        Logger.i("crashTag:" + crashTag);
        // Worked example: a stored 105 passes this check and its hundreds digit is 1, so phones
        // see the dialog and 205 is written; on the next launch 205 skips the dialog but recovery
        // still runs. Values below 100, and exactly 222, skip both.
        if (crashTag >= 100 && crashTag != 222) {
            //crashTag 百位为1的时候，说明未处理
            if (crashTag / 100 == 1) {
                if (PluginRely.isPhone()) {
                    showCrashDialog();
                }
                //加100，则下次启动不会再显示弹窗
                SmallDataManager.getInstance().putInt("crash_k", crashTag + 100);
            }
            //恢复东西
            CrashRecovery.recover();
        }

    }

    // 自动导入内置书籍
    public final void importBooksInBackground() {
        // Runs on the LocalEpubAnalysis start pool; import progress goes to getHandler, the home
        // fragment's handler, and the update mark is reset before the network update starts.
        LocalEpubAnalysis.getStartPool().execute(() -> {
            ExternalImportManager.getInstance().setImportListener(getHandler());
            ExternalImportManager.getInstance().resetUpdateMark();
            ExternalImportManager.getInstance().netUpdateInnerBook();
        });
    }

    public final void showCrashDialog() {
        CenterCommentDialog crashDialog = new CenterCommentDialog(getContext());
        crashDialog.setTitle("上次使用出现异常").setContent("很抱歉，上次使用时程序发生异常，我们已自动记录错误日志，技术人员会尽快修复。")
                .setLeft("提交反馈").setRight("我知道了")
                .setOnDialogClickListener((dialog, which, id) -> {
                    dialog.dismiss();
                    // A which of 0 is the left, feedback button, which leads to page 104.
                    if (which == 0) {
                        PluginRely.jump("帮助反馈", 104, null);
                    }
                }).show();
    }

    @Override
    public void onResume() {
        Logger.I("优化测试启动","onCreate-onResume用时="+(System.currentTimeMillis()-lastActiveTime));
        super.onResume();
        // Show-state full screen is applied after the base resume, on every resume.
        enterFullScreenShowState();
        Logger.I("优化测试启动","onResume用时="+(System.currentTimeMillis()-lastActiveTime));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every device that registers a receiver in onCreate (message 1) takes it away here.
        if (PluginRely.isBigScreen() || PluginRely.isPad() || PluginRely.isIReader()) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        AppMonitor.getInstance().stop(); // 停止监听
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When no route takes the intent, the stack is cut back to its bottom fragment and the
        // home page is refreshed; with 4 fragments the loop closes the top one 3 times.
        if (!handleIntent(intent)) {
            Logger.I("重启", "MainAcitivity-onNewIntent");
            int size = getCustomFragmentManager().getFragmentCount();
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    getCustomFragmentManager().getTopFragment().finishWithoutAnimation();
                }
            }
            if (null != homeFragment) {
                homeFragment.update(null);
            }
        }
    }

    public final boolean handleIntent(Intent intent) {
        // Routes are tried in order: network data, URI data, type "home" opening Wi-Fi settings,
        // then from "notify" jumping to page 108 with a frame flag. True means one of them took
        // the intent; false covers a null intent or no match.
        if (intent == null) return false;
        Logger.I("测试刷新消息", "MainActivity--gotoIntent:" + intent.getData());
        if (Router.gotoNetData(intent.getData())) { // 网络数据
            return true;
        }
        if (Router.gotoData(intent.getData())) { // uri数据
            return true;
        }
        if ("home".equals(intent.getStringExtra("type"))) {
            PluginRely.gotoWifiSetting();
            return true;
        }
        if ("notify".equals(intent.getStringExtra("from"))) { // 通知栏跳转到此处
            Intent openIntent = new Intent();
            openIntent.putExtra("frame", true);
            PluginRely.jump(108, openIntent);
            return true;
        }
        return false;
    }

    @Override
    public ViewGroup getRootView() {
        return rootLayout;
    }

    @Override
    public boolean isTopPadding() {
        return false;
    }

    /**
     * One receiver serves both registrations. Actions with no branch here, such as MEDIA_SHARED,
     * MEDIA_CHECKING and MEDIA_REMOVED from the media filter, fall through to the login check with
     * the top fragment.
     */
    public BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The tracking hook runs first for every broadcast.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();
            Logger.i("usb----全部=" + action + ",,," + intent.getData());
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                // Mount passes the volume's data URI, while unmount and eject below pass null.
                UsbInsertionManager.getInstance().call(intent.getData());
                Logger.i("usb----插入=" + intent.getData());
                return;
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
                    Intent.ACTION_MEDIA_EJECT.equals(action)) {
                UsbInsertionManager.getInstance().call(null);
                Logger.i("usb----拔出=" + intent.getData());
                return;
            } else if (BorrowingManager.BorrowingReturnBroadcast.equals(action)) {
                PluginRely.resetBorrowingService(getContext());
                return;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger.I("借阅服务", "亮屏开始请求借阅信息:");
                PluginRely.startBorrowingService(getContext());
                return;
            }
            // 参数：当前页面、广播
            UserSession.isLoginRequired(getCustomFragmentManager().getTopFragment(), action);
        }
    };

    @Override
    public boolean isShowAppUpdateToast() {
        return false;
    }

    @Override
    public boolean isAddOtherPager() {
        return false;
    }

    @Override
    public boolean isHome() {
        return true;
    }

    public final void registerBorrowingReceiver() {
        IntentFilter intentFilter = new IntentFilter(BorrowingManager.BorrowingReturnBroadcast);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        // From Android 12 (S) the receiver is registered with the RECEIVER_EXPORTED flag; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiver(mediaReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mediaReceiver, intentFilter);
        }
    }

    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled: big screens and pads get the media receiver, other
            // iReader devices the borrowing receiver, and all other devices none.
            if (msg.what == 1) {
                if (PluginRely.isBigScreen() || PluginRely.isPad()) {
                    Logger.i("usb注册广播");
                    registerMediaReceiver();
                } else if (PluginRely.isIReader()) {
                    registerBorrowingReceiver();
                }
            }
        }
    };

    public final void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // The filter covers mount, share, unmount, checking, eject and removal events.
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addDataScheme("file"); // 必须要有此行，否则无法收到广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiver(mediaReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mediaReceiver, intentFilter);
        }
    }

    public final void updateTabForOrientation(Configuration configuration) {
        // Phones only; other devices keep their tab layout on rotation.
        if (PluginRely.isPhone()) {
            MainTabFrameLayout mainTabFrameLayout = (MainTabFrameLayout) rootLayout;
            mainTabFrameLayout.updateLayoutForScreen(configuration.orientation);
        }
    }

    public final void updateTabLayout() {
        if (PluginRely.isPhone()) {
            MainTabFrameLayout mainTabFrameLayout = (MainTabFrameLayout) rootLayout;
            mainTabFrameLayout.updateLayoutForScreen(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    public final void initHomeFragment() {
        // The fragment gets the activity at construction and both listeners before it is started.
        homeFragment = new MainTabFragment(this);
        // One HomePopupManager gets both page-change and tenant-change events.
        HomePopupManager popManager = new HomePopupManager(this);
        homeFragment.setHomePageChangeListener(popManager);
        homeFragment.setTenantChangeListener(popManager);
        getCustomFragmentManager().startFragment(homeFragment, rootLayout);
    }

}
