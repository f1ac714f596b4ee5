/*
 * Forwards each activity lifecycle step to the page stack, and to the presenter when the presenter
 * is a BasePresenter. It keeps the activity registered in ActivityStack and as APP's current
 * activity, and it owns a handler and a progress dialog, both made on first use. Results from
 * started activities and permission answers pass along a chain in which the first handler that
 * claims a result stops it going further. The presenter must be set before onCreate runs, or it
 * misses onCreate and the calls that follow.
 */
package com.selmero.reader.mvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selmero.reader.app.APP;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.app.HandlerController;
import com.selmero.reader.app.ScanBindController;
import com.selmero.reader.app.PermissionHelper;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.Logger;

import helper.WindowHelper;
import ui.print.CutoutHelper;

/**
 * Base of the app's activities: holds the presenter, its own page stack (CustomFragmentManager),
 * the handler (HandlerController), the progress dialog and the dialog on top, and the window and
 * full-screen helpers.
 */
public abstract class BaseActivity<P> extends AppCompatActivity implements IBaseActivity, Handler.Callback {

    /**
     * Sensor landscape allows either landscape side, following the device sensor.
     */
    public static void setScreenHorizontal(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void setScreenVertical(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Starts at the time the object is built and is refreshed on each onResume.
     */
    public long lastActiveTime = System.currentTimeMillis();
    protected P mPresenter;
    protected HandlerController<BaseActivity<P>> mHelper;
    private CustomFragmentManager mFragmentManager;
    private ProgressDialog mProgressDialog;
    private BaseDialog mTopDialog;
    /**
     * True between onStop and the next onStart.
     */
    private boolean mIsStoped = false;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    /**
     * The manager is built on first use, and every later call returns the same one, so the
     * lifecycle forwards and outside callers share a single page stack.
     */
    public CustomFragmentManager getCustomFragmentManager() {
        if (mFragmentManager == null)
            mFragmentManager = new CustomFragmentManager(this);
        return mFragmentManager;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public Activity getContext() {
        return this;
    }

    /**
     * The controller is built on the first call; onCreate calls this method so the handler exists
     * before the presenter's onCreate runs.
     */
    @Override
    public Handler getHandler() {
        if (mHelper == null)
            mHelper = new HandlerController<>(this, this, this);
        return mHelper.getHandler();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Messages reach the presenter only when it is a BasePresenter; otherwise false leaves the
        // message unhandled.
        if (mPresenter instanceof BasePresenter)
            return ((BasePresenter<?>) mPresenter).handleMessage(msg);
        return false;
    }

    /**
     * 0 keeps the theme of the manifest.
     */
    public int getThemeId() {
        return 0;
    }

    /**
     * These hooks return defaults for subclasses to override; none of them is read inside this
     * class.
     */
    public boolean isShowAppUpdateToast() {
        return false;
    }

    public boolean isAddOtherPager() {
        return true;
    }

    public boolean isHome() {
        return false;
    }

    public boolean isTopPadding() {
        return false;
    }

    public boolean isTransparentStatusBarAble() {
        return true;
    }

    public boolean isStoped() {
        return mIsStoped;
    }

    /**
     * This dialog gets activity and permission results ahead of the scan handler; setting null
     * stops it from receiving them.
     */
    public void setTopDialog(BaseDialog dialog) {
        mTopDialog = dialog;
    }

    /**
     * Called before super.onCreate: content under the status bar and into the display cutout.
     */
    public void configWindowChanged() {
        Window window = getWindow();
        // The flag is cleared so it cannot stay on from the theme or from an earlier call.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Short-edges mode lets content draw into the cutout area on the short edges of the
        // screen.
        CutoutHelper.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        window.setAttributes(lp);
        WindowHelper.apply(this, false);
    }

    // 全屏，隐藏状态栏和导航栏
    public void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode: an edge swipe shows the bars for a moment, and they hide again
        // without these flags being cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // 全屏，保留透明状态栏
    public void enterFullScreenShowState() {
        // Clearing FLAG_FULLSCREEN brings the status bar back, and WindowHelper then applies the
        // same call used in configWindowChanged.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowHelper.apply(this, false);
    }

    public boolean isShowProgressDialog() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, null, null);
    }

    /**
     * The listener hears a cancel by the back key, with the object given here.
     */
    public void showProgressDialog(String msg, final APP.OnCanceledListener listener, final Object object) {
        // No dialog is shown once the activity is finishing or destroyed, because showing a window
        // then can fail.
        if (isFinishing() || isDestroyed())
            return;
        // A single dialog is reused; calling again while it shows only changes its message and
        // cancel listener.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // A null or empty message falls back to the default loading text.
        mProgressDialog.setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        mProgressDialog.setCancelable(true);
        // The listener is replaced on each call, so passing null removes a listener set by an
        // earlier call.
        mProgressDialog.setOnCancelListener(listener == null ? null : dialog -> listener.onCanceled(object));
        if (!mProgressDialog.isShowing()) {
            // show can still throw while the window is going away, so the error is logged and not
            // rethrown.
            try {
                mProgressDialog.show();
            } catch (Throwable th) {
                Logger.e(th);
            }
        }
    }

    public void realShowLoading(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void hideProgressDialog() {
        // Dismiss, unlike cancelProgressDialog, does not call the cancel listener.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Throwable th) {
                Logger.e(th);
            }
        }
    }

    /**
     * Like a back-key cancel: the cancel listener hears it.
     */
    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
    }

    /**
     * A public route into the protected onNewIntent, running the same forwarding that a real new
     * intent would.
     */
    public void onExtNewIntent(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so the views created there use the theme.
        if (getThemeId() != 0)
            setTheme(getThemeId());
        super.onCreate(savedInstanceState);
        // The activity is registered before the presenter's onCreate, so lookups through
        // ActivityStack and APP already find it.
        ActivityStack.getInstance().push(this);
        APP.setActivity(this);
        getHandler();
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before pages and presenter start, so isStoped reads false during their onStart.
        mIsStoped = false;
        getCustomFragmentManager().onStart();
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        APP.setActivity(this);
        lastActiveTime = System.currentTimeMillis();
        if (mHelper != null)
            mHelper.onResume();
        getCustomFragmentManager().onResume();
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHelper != null)
            mHelper.onPause();
        getCustomFragmentManager().onPause();
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set before pages and presenter stop, so they already see isStoped as true.
        mIsStoped = true;
        if (mHelper != null)
            mHelper.onStop();
        getCustomFragmentManager().onStop();
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so its window does not outlive the activity.
        hideProgressDialog();
        // Pages are torn down before the presenter, whose onDestroy drops its view.
        getCustomFragmentManager().onDestroy();
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onDestroy();
        if (mHelper != null)
            mHelper.onDestroy();
        ActivityStack.getInstance().remove(this);
        // APP is cleared only if it still points to this activity, since a newer activity may
        // already have replaced it.
        if (APP.getCurrentActivity() == this)
            APP.setActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A non-null intent is stored so that getIntent returns it to the pages and the presenter
        // that read it next; a null intent is still passed on.
        if (intent != null)
            setIntent(intent);
        getCustomFragmentManager().onNewIntent(intent);
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getCustomFragmentManager().onConfigurationChanged(newConfig);
    }

    /**
     * The page that started the activity gets the result first, then the dialog on top, the scan
     * result handler, the handler and the presenter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page that started the request claims its result here, and the chain stops.
        if (getCustomFragmentManager().onActivityResult(requestCode, resultCode, data))
            return;
        if (mTopDialog != null && mTopDialog.result(this, requestCode, resultCode, data))
            return;
        ScanBindController scan = ScanBindController.getInstance();
        // The scan controller is pointed at this activity before it handles the result.
        scan.activity = this;
        if (scan.handleActivityResult(this, requestCode, resultCode, data))
            return;
        // The handler and the presenter both receive the result; neither can stop the other.
        if (mHelper != null)
            mHelper.onActivityResult(requestCode, resultCode, data);
        if (mPresenter instanceof BasePresenter)
            ((BasePresenter<?>) mPresenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper always hears the answer first, before the top dialog can claim it.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        if (mTopDialog != null && mTopDialog.onRequestPermissionsResult(requestCode, permissions, grantResults))
            return;
        ScanBindController scan = ScanBindController.getInstance();
        scan.activity = this;
        // The scan controller does not stop the chain, so the top page still gets the answer.
        scan.handlePermissionsResult(requestCode, permissions, grantResults);
        getCustomFragmentManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // If the top page takes the back key or is closed, the key is consumed; otherwise the
        // activity's default back handling runs.
        if (getCustomFragmentManager().onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top page sees each key first; if it declines, the normal activity handling runs.
        if (getCustomFragmentManager().onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getCustomFragmentManager().onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }
}
