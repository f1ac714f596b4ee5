/*
 * Runs the launch screen. It builds either a splash layout or a loading layout, then uses
 * Account.accountState to decide whether a signed-in user goes straight to MainActivity. Otherwise
 * it shows an agreement dialog or a big-screen page before initialization starts. Initialization
 * either scans and shelves bundled books on a pool thread or asks the application handler to check
 * for updates, and results come back through WelcomeHandler. That handler lets PluginUpdater
 * consume each message first and passes the rest to handleWelcomeMessage. mainHandler exists only
 * on the not-signed-in path, so postInit, scanInnerBooks and onDestroy treat a null handler as the
 * signed-in case.
 */
package com.selmero.reader.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.update.PluginUpdater;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.selmero.reader.R;
import com.selmero.reader.account.Account;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.data.SmallDataManager;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.data.external.ExternalImportManager;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.pages.BigScreenPage;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.IBaseActivity;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.widget.BallProgressBar;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.ThreadUtils;

import ui.print.CutoutHelper;

import java.lang.ref.WeakReference;

import helper.WindowHelper;

public class WelcomeActivity extends AppCompatActivity implements IBaseActivity {


    public ImageView coverImage;
    public FrameLayout rootLayout;
    public BigScreenPage bigScreenPage;
    /**
     * Set to null after each dismissal, so confirmClickListener and onDestroy never dismiss the
     * same dialog twice.
     */
    public BaseDialog dialog;
    public TextView statusText;
    public WelcomeHandler mainHandler;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.I("测试启动问题", "WelcomeActivity-onCreate==" + this.hashCode() + ",,,,,=" + Account.accountState);
        // The window is laid out under a translucent status bar, so the splash image can fill the
        // whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // On Android P and later, content may also extend into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            CutoutHelper.setCutoutMode(getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        // The theme is set before super.onCreate and setContentView so that it applies to this
        // activity's window and views.
        if (PluginRely.isBigScreen())
            setTheme(R.style.Theme_Splash_big);
        else if (PluginRely.isAppSdk()) {
            setTheme(R.style.Theme_Splash_sdk);
        } else
            setTheme(R.style.Theme_Splash);

        WindowHelper.apply(this, false);
        // For a signed-in session, a launch URI whose tId or uId differs from the current tenant
        // or user forces the not-signed-in path. A different uName only updates Account.nikeName.
        // For example, tId=5 while the current tenant id is 3 sets accountState to 0.
        if (Account.accountState == 1) {// 是否登录过
            Uri uri = getIntent().getData();
            if (uri != null) {
                String nickName = uri.getQueryParameter("uName");
                String tenantId = uri.getQueryParameter("tId");
                String userId = uri.getQueryParameter("uId");
                User curUser = UserDataManager.getInstance().getCurrentUser();
                Tenant curTenant = UserDataManager.getInstance().getCurrentTenant();
                if (!TextUtils.isEmpty(tenantId) && !tenantId.equals(String.valueOf(curTenant.getTenantId()))) {
                    Account.accountState = 0;
                } else if (!TextUtils.isEmpty(userId) && !userId.equals(curUser.getBorrowAccount())) {
                    Account.accountState = 0;
                } else if (!TextUtils.isEmpty(nickName) && !nickName.equals(curUser.getNickName())) {
                    Account.nikeName = nickName;
                }
            }
        }
        // This path creates mainHandler and registers this activity with APP, ActivityStack and
        // PluginUpdater; the signed-in path does none of these here.
        if (Account.accountState == 0) {     //未登录
            if (PluginRely.isForceLandscape()) {
                BaseActivity.setScreenHorizontal(this);
            } else if (PluginRely.isPhone()) {
                // On phones, portrait is locked only when Device.deviceScreenType() returns 0;
                // other values leave the orientation alone.
                if (Device.deviceScreenType() == 0)
                    BaseActivity.setScreenVertical(this);
            } else if (PluginRely.isAppSdk()) {
                BaseActivity.setScreenVertical(this);
            }
            mainHandler = new WelcomeHandler(this);
            APP.setActivity(this);
            ActivityStack.getInstance().push(this);
            PluginUpdater.getInstance().attach(this);
        }
        super.onCreate(savedInstanceState);
        View view = PluginRely.isAppSdk() ? createLoadingLayout() : createSplashLayout();
        setContentView(view);
        // accountState is read again because the URI check above may have reset it to 0.
        if (Account.accountState == 1) {
            // If other activities are already on the stack, the launch URI goes to PUManager with
            // 0 and this screen closes without opening home. Otherwise home opens with innerType
            // 1.
            if (ActivityStack.getInstance().getSize() > 0) {
                Intent intent = getIntent();
                Uri uri = intent.getData();
                PUManager.getInstance().update(uri, 0);
                finish();
            } else {
                openHome(1);
                Logger.I("测试启动问题", "WelcomeActivity-onCreate2222==" + this.hashCode());

            }
        } else {
            checkUserAgreement();
            // The SDK build marks the account as signed in right after starting the agreement
            // step, so later reads of accountState take the signed-in branch.
            if (PluginRely.isAppSdk()) {
                Account.accountState = 1;
            }
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any Throwable raised while dispatching a touch is printed and the event is reported as
        // consumed, so it does not propagate out of the launch screen.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed here, so the back key cannot close this screen while
        // startup runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    @Override
    public Resources getResources() {
        // A scaled density of exactly 1 is raised in place: to 1.5 on IReader builds and to 2 on
        // big-screen builds. Other densities are left unchanged. The change is written into the
        // metrics each time resources are fetched.
        Resources res = super.getResources();
        if (PluginRely.isIReader()) {
            DisplayMetrics displayMetrics = res.getDisplayMetrics();
            if (displayMetrics.scaledDensity == 1) {
                displayMetrics.scaledDensity = 1.5f;
                displayMetrics.density = 1.5f;
            }
        }
        if (PluginRely.isBigScreen()) {
            DisplayMetrics displayMetrics = res.getDisplayMetrics();
            if (displayMetrics.scaledDensity == 1) {
                displayMetrics.scaledDensity = 2f;
                displayMetrics.density = 2f;
            }
        }
        return res;
    }

    @Override
    public void hideProgressDialog() {
        // getLoadingBar returns null outside the SDK loading layout, so this does nothing on the
        // splash layout.
        if (getLoadingBar() != null) {
            getLoadingBar().stopLoading();
            getLoadingBar().setVisibility(View.GONE);
        }
    }

    /**
     * Builds a full-screen, centre-cropped cover image and a logo anchored bottom-centre, sized by
     * the dp_113 and dp_52 dimensions with a dp_50 bottom margin. Only big-screen and IReader
     * builds add statusText in the top end corner, the same builds for which showStatus writes to
     * it.
     */
    public final View createSplashLayout() {
        rootLayout = new FrameLayout(this);
        coverImage = new ImageView(this);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView logo = new ImageView(this);
        logo.setBackground(ContextCompat.getDrawable(this, PluginRely.isComic() ? R.drawable.luanucher_logo_mic : R.drawable.luanucher_logo));
        rootLayout.addView(coverImage);
        int width = getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_113);
        int height = getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_52);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(com.selmero.reader.resources.R.dimen.dp_50);
        rootLayout.addView(logo, layoutParams);
        if (PluginRely.isBigScreen() || PluginRely.isIReader()) {
            statusText = new TextView(this);
            statusText.setTextSize(16);
            statusText.setTextColor(Color.BLACK);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END;
            layoutParams.topMargin = getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_16);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_16);
            statusText.setLayoutParams(layoutParams);
            rootLayout.addView(statusText);
        }
        return rootLayout;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            PluginRely.getGlobalHandler().sendEmptyMessage(6);
        }
    }

    @Override
    public void onDestroy() {
        Logger.I("测试启动问题", "WelcomeActivity-onDestroy==");
        super.onDestroy();
        // APP's current activity is cleared only if it still points here, so a newer activity that
        // has already registered keeps its place.
        if (APP.getCurrentActivity() == this) {
            APP.setActivity(null);
        }
        ActivityStack.getInstance().remove(this);
        // mainHandler is made only where onCreate attached the updater; the SDK build sets state 1
        // after that, so the state can no longer tell.
        if (mainHandler != null) {
            PluginUpdater.getInstance().attach(null);
        }
        // Pending messages and posted runnables are dropped, so queued steps such as init or
        // openHome never run on a destroyed activity.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        // The dialog is dismissed here so its window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading animation stops while the activity is paused and restarts in onResume.
        if (getLoadingBar() != null) {
            getLoadingBar().stopLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 1, a granted first permission continues initialization. A denial or an
        // empty result shows a dialog whose button exits the app.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                postInit();
            } else {
                showPermissionDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers with APP on every resume, including on the signed-in path, which did not
        // register in onCreate.
        APP.setActivity(this);
        PluginUpdater.getInstance().runPendingAction();
        if (getLoadingBar() != null) {
            getLoadingBar().startLoading();
        }
    }

    public final View createLoadingLayout() {
        rootLayout = new FrameLayout(this);
        BallProgressBar loadingBar = new BallProgressBar(this);
        loadingBar.setText("加载中...");
        loadingBar.startLoading();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(loadingBar, layoutParams);
        return rootLayout;
    }

    public final BallProgressBar getLoadingBar() {
        // The loading bar is looked up as the first child of rootLayout, and only on SDK builds,
        // where createLoadingLayout placed it. rootLayout must already be built, or this call
        // fails.
        if (PluginRely.isAppSdk() && rootLayout.getChildAt(0) instanceof BallProgressBar)
            return (BallProgressBar) rootLayout.getChildAt(0);
        else
            return null;
    }

    private void postInit() {
        // init is posted to run later on the main looper rather than inline. With no handler,
        // which means the signed-in path, this only logs a stack trace and initialization never
        // starts.
        if (mainHandler != null) {
            mainHandler.post(this::init);
        } else {
            new Exception("自定义：mHandler==null").printStackTrace();

        }
    }

    private void init() {
        // IReader builds scan bundled books first, which then leads to the update check through
        // message 14; other builds check for updates directly.
        if (PluginRely.isIReader()) {
            scanInnerBooks();     //扫描内置书籍
        } else {
            startUpdateCheck();
        }
    }

    public final void handleWelcomeMessage(@NonNull Message msg) {
        // Reached only for messages that PluginUpdater did not consume, and only while the
        // activity is not finishing.
        switch (msg.what) {
            case 14:           //检查更新
                startUpdateCheck();
                break;
            case ExternalImportManager.MSG_IMPORT_PROGRESS:             //扫描内置文件
                ExternalImportManager.getInstance().showProgressDialog(getActivity(), msg.obj);
                break;
            case 2:
                if (msg.obj instanceof String) {
                    PluginRely.showToast(((String) msg.obj));
                }
                break;
            case 7:                    //加载屏保
                if (coverImage != null) {
                    // If msg.obj is not a non-empty string, the bundled background drawable is
                    // shown; otherwise GlideLoader loads that string into the cover.
                    if (!(msg.obj instanceof String) || TextUtils.isEmpty((String) msg.obj))       //加载本local
                        coverImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), com.selmero.reader.common.R.drawable.luanucher_bg));
                    else {
                        GlideLoader.setCover(coverImage, (String) msg.obj, 0);
                    }
                }
                break;
            case 16:
                showStatus("初始化账号信息");
                break;
            case 11:
                // openHome is called here with innerType 0, unlike the value 1 used on the
                // signed-in path in onCreate.
                openHome(0);
                if (coverImage != null) {
                    coverImage.invalidate();
                }
                break;
            case 12:
                Logger.I("测试启动问题", "开始关闭=" + isFinishing());
                // IReader builds never finish on this message.
                if (!PluginRely.isIReader() && !isFinishing()) {
                    finish();
                }
                break;
        }
    }


    //检查更新
    public final void startUpdateCheck() {
        Logger.I("测试启动问题", "WelcomeActivity-init==" + getIntent().getData());
        // The update check is handed to the application's handler as message 10, with the launch
        // URI as its object; this activity only updates its status text.
        Message message = MetaApplication.getInstance().getHandler().obtainMessage(10);
        message.obj = getIntent().getData();
        MetaApplication.getInstance().getHandler().sendMessage(message);
        showStatus("检测是否有更新版本");
    }

    //扫描内置书籍
    public final void scanInnerBooks() {
        showStatus("检测是否有内置书籍");
        // Scanning runs on a pool thread. The handler is copied to a local because onDestroy may
        // null the field in the meantime. If the activity is already destroyed, the app exits
        // instead of sending 14.
        ThreadUtils.getStartThreadPool().submit(() -> {
            ExternalImportManager.getInstance().resetUpdateMark();
            if (ExternalImportManager.getInstance().scanning()) {
                // mainHandler receives import progress, which arrives as message 9898989 in
                // handleWelcomeMessage.
                ExternalImportManager.getInstance().setImportListener(mainHandler);
                ExternalImportManager.getInstance().importInnerBooks();         //扫描内置书籍
                InnerDataManager.getInstance().innerBookToShelf();      //上架内置书
            }
            Handler handler = mainHandler;
            if (handler != null)
                handler.sendEmptyMessage(14);
            else
                PluginUpdater.exitApp(WelcomeActivity.this);
        });
    }


    public final void showStatus(String text) {
        // Only big-screen and IReader builds get a statusText from createSplashLayout, so every
        // other build returns before touching it.
        if (!PluginRely.isBigScreen() && !PluginRely.isIReader()) return;
        statusText.setText(text);
    }


    public final void showBigScreen() {
        // The page fills rootLayout and shares confirmClickListener with the dialog, so confirming
        // it also starts initialization.
        bigScreenPage = new BigScreenPage(this, confirmClickListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(bigScreenPage, layoutParams);
    }

    public final void showPermissionDialog() {
        // The dialog has a single button, and it exits the app, so a refused permission ends
        // startup.
        new AlertDialog.Builder(this)
                .setTitle("警告！")
                .setMessage("请前往设置->应用->" + Device.APP_NAME + "->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", (alert, which) -> {
                    PluginUpdater.exitApp(this);
                    SensorsDataAutoTrackHelper.trackDialog(alert, which);
                }).show();
    }

    public final void openHome(int innerType) {
        showStatus("进入中...");
        // The animation flags, the launch URI and innerType are forwarded to MainActivity before
        // this screen closes. The isFinishing check skips finish() when the activity is already
        // closing.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isShowInAni", false);
        intent.putExtra("isShowOutAni", false);
        intent.setData(getIntent().getData());
        intent.putExtra("innerType", innerType);
        startActivity(intent);
        if (!isFinishing())
            finish();
        BuryingPointAPI.trackLog(new JsonObject().put("action", "welcome启动home"));
    }

    public static class WelcomeHandler extends Handler {
        /**
         * A weak reference lets queued messages outlive the activity without keeping it in memory.
         */
        public final WeakReference<WelcomeActivity> activityRef;

        public WelcomeHandler(WelcomeActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // PluginUpdater sees each message first, and a true return means it consumed the
            // message.
            if (activityRef.get() != null && !activityRef.get().isFinishing() && !PluginUpdater.getInstance().handleMessage(msg)) {
                activityRef.get().handleWelcomeMessage(msg);
            }
        }
    }

    /**
     * Shared by the agreement dialog and the big-screen page. It removes whichever is showing,
     * starts initialization and stores u_a as true, so checkUserAgreement skips the prompt
     * afterwards.
     */
    public final View.OnClickListener confirmClickListener = view -> {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (bigScreenPage != null && bigScreenPage.getParent() != null) {
            ((ViewGroup) bigScreenPage.getParent()).removeView(bigScreenPage);
            bigScreenPage = null;
        }
        postInit();
        SmallDataManager.getInstance().setBoolean("u_a", true);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    };


    public final void checkUserAgreement() {
        Logger.I("测试启动问题", "WelcomeActivity-用户是否登录过判断==");
        // SDK and pad builds, and installs with u_a already stored, skip the prompt and go
        // straight to postInit.
        if (PluginRely.isAppSdk() || PluginRely.isPad() || SmallDataManager.getInstance().getBoolean("u_a")) {  //已同意过服务条款，或无需确认
            postInit();
            return;
        }
        // Phones get the dialog; any build that reaches the else branch gets the full-screen
        // BigScreenPage instead.
        if (PluginRely.isPhone() || PluginRely.isPad() || PluginRely.isAppSdk()) {
            View view = LayoutInflater.from(this).inflate(com.selmero.reader.common.R.layout.layout_center_window1, null);
            TextView hintText = view.findViewById(com.selmero.reader.common.R.id.tv_text);
            int length = Device.APP_NAME.length();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getResources().getString(com.selmero.reader.common.R.string.txt_user_trust_content, Device.APP_NAME));
            // Span offsets are shifted by the app name's length because the name is formatted into
            // the string. With a 4-character name, the two links cover 40 to 46 and 47 to 53.
            spannableStringBuilder.setSpan(new UnderlineSpan(), length + 36, length + 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new UnderlineSpan(), length + 43, length + 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both links call PluginRely.jump with target 102, a title and the newActivity flag,
            // and both draw in a fixed blue.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("newActivity", true);
                    PluginRely.jump(102, intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#198CFF"));
                }
            }, length + 36, length + 42, 0);

            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "隐私协议");
                    intent.putExtra("newActivity", true);
                    PluginRely.jump(102, intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#198CFF"));
                }
            }, length + 43, length + 49, 0); // 设置监听事件
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            hintText.setText(spannableStringBuilder);
            // The left button exits the app; the right button uses confirmClickListener.
            view.findViewById(com.selmero.reader.common.R.id.bt_left).setOnClickListener(button -> {
                dialog.dismiss();
                PluginUpdater.exitApp(WelcomeActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(button);
            });
            view.findViewById(com.selmero.reader.common.R.id.bt_right).setOnClickListener(confirmClickListener);
            dialog = new BaseDialog(this);
            // Touches outside the dialog cannot dismiss it, so the user must choose one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            dialog.show();
        } else {
            showBigScreen();
        }
    }

}
