/*
 * Builds a horizontal top status bar with a logo, a tenant or app name, an expiry label, the clock
 * and a music-volume stepper, and keeps all attached bars in step through the static StatusUtil
 * registry. Attaching a bar to a window registers it and detaching removes it. Only registered
 * bars receive the shared minute clock tick, the volume steps and the name refreshes. A volume
 * button click goes to StatusUtil.addVolume, which steps each registered bar and writes the new
 * value to the system music stream. update reads the current tenant and user again on each call to
 * pick the displayed name.
 */
package com.selmero.reader.ui.titlebar;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.selmero.reader.app.APP;
import com.selmero.reader.common.R;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.CenterEditDialog;
import com.selmero.reader.ui.view.ApiProgressView;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.DateUtil;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import setting.SettingFragment;

public class StatusBar extends LinearLayout implements View.OnClickListener {
    private ImageView mIvTlog;//logo
    private TextView mTvTname;//项目名称
    private IconView mBtVolumeDown;//音量减
    private ApiProgressView mPbVolumeProgress;//音量进度条
    private IconView mBtVolumeUp;//音量加
    private TextView mTvTtime;
    private TextView mExpired;//到期
    public static void updateTimeFor(StatusBar statusBar, String time) {
        statusBar.setTime(time);
    }

    public static void addVolumeTo(StatusBar statusBar, boolean add) {
        statusBar.addVolume(add);
    }

    /**
     * Steps from this bar's own progress value rather than reading the stream again, clamps to the
     * stream limits, then writes the same value to the progress view and to the music stream. For
     * example, with a maximum of 15 and progress 15, raising gives 16, which is clamped back to
     * 15. Below Android P the floor is 1, so lowering from 1 stays at 1.
     */
    private void addVolume(boolean add) {
        int newV;
        int volume = mPbVolumeProgress.getProgress();
        if (add) {
            newV = volume + 1;
            if (newV > StatusUtil.getMaxVolume()) {
                newV = StatusUtil.getMaxVolume();
            }
        } else {
            newV = volume - 1;
            if (newV < StatusUtil.getMinVolume()) {
                newV = StatusUtil.getMinVolume();
            }
        }
        mPbVolumeProgress.setProgress(newV);
        StatusUtil.setStreamVolume(newV);
    }

    /**
     * All three constructors end in the same init, so the bar builds its own children whether it
     * is created from code or from XML.
     */
    public StatusBar(Context context) {
        super(context);
        init(context);
    }

    public StatusBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates into this view, then sets orientation, side padding, full width, a fixed bar height
     * and a white background before looking up the children, so the bar sizes itself whatever
     * layout params the caller gave.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.e_status_bar_layout, this);

        setOrientation(HORIZONTAL);
        int height = getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.state_bar_height);
        setPadding(getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.page_left_margin), 0,getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.page_right_margin), 0);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(getResources().getColor(com.selmero.reader.resources.R.color.white));

        mIvTlog = findViewById(R.id.iv_tlog);//logo
        mTvTname = findViewById(R.id.tv_tname);//项目名称
        mExpired = findViewById(R.id.tv_expired);//到期
        mBtVolumeDown = findViewById(R.id.bt_volume_down);//音量减
        mPbVolumeProgress = findViewById(R.id.pb_volume_progress);//音量进度条
        mBtVolumeUp = findViewById(R.id.bt_volume_up);//音量加
        mTvTtime = findViewById(R.id.tv_ttime);//时间

        //判断项目主题色
        if (PluginRely.isPad()){
            // On pads the progress is drawn in the highlight color over black. Otherwise it uses
            // the app theme color over a background that ViewUtil derives from the same color.
            int color = PluginRely.getHighlightColor();
            mPbVolumeProgress.setProgressColor(color);
            mPbVolumeProgress.setProgressBgColor(ContextCompat.getColor(getContext(),com.selmero.reader.resources.R.color.black));
        }else{
            //主题色样式
            int appThemeColor = getResources().getColor(com.selmero.reader.resources.R.color.app_theme_color);
            mPbVolumeProgress.setProgressColor(appThemeColor);
            mPbVolumeProgress.setProgressBgColor(ViewUtil.alphaThemeColor(appThemeColor,0x26));
        }

        //获取租户名称
        update();
        // Shows the time once here. Later refreshes come only from the StatusUtil minute tick,
        // which reaches the bar only while it is attached.
        setTime(DateUtil.getCurrentAMPMTime());
        //音量
        mPbVolumeProgress.setMax(StatusUtil.getMaxVolume());
        mPbVolumeProgress.setMin(StatusUtil.getMinVolume());
        mPbVolumeProgress.setProgress(StatusUtil.getSteamVolume());

        mBtVolumeDown.setOnClickListener(this);
        mBtVolumeUp.setOnClickListener(this);
        mIvTlog.setOnClickListener(this);
    }

    //设置系统时间
    private void setTime(String currentAMPMTime) {
        if (mTvTtime != null) mTvTtime.setText(currentAMPMTime);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering also lazily creates the shared list, the main-thread handler and the minute
        // timer, so the first attached bar starts the clock for all bars.
        StatusUtil.registerBarView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the bar no longer receives time ticks, volume steps or StatusUtil.update
        // calls.
        StatusUtil.unregisterBarView(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Volume clicks go through StatusUtil rather than this bar's addVolume, so every
        // registered bar moves together.
        if (v == mBtVolumeDown) {
            StatusUtil.addVolume(false);
        }
        if (v == mBtVolumeUp) {
            StatusUtil.addVolume(true);
        }

        if (v == mIvTlog) {
            clickCount();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private int  eggs_count  = 0;//计数
    private long eggs_times = 0L;//时间
    /**
     * A tap within 800 ms of the previous one extends the streak; any slower tap restarts the
     * count at 0. Trace: a first tap after a pause counts 0, and ten more quick taps bring the
     * count to 10, which clears both fields so the next tap starts a new streak.
     */
    private void clickCount() {

        long current = SystemClock.uptimeMillis();
        if (current - eggs_times <= 800) {
            eggs_count++;
        } else {
            eggs_count = 0;
        }
        eggs_times = current;
        Logger.i("点击次数="+eggs_count);

        if (eggs_count == 10) {

            eggs_count = 0;
            eggs_times = 0;

        }
    }

    //打开设置页面
    private void gotoSetting() {
        // Opens the settings fragment only when the host is a BaseActivity; in any other context
        // nothing happens.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).getCustomFragmentManager().startFragment(new SettingFragment());
        }
    }

    /**
     * Index 1 is the confirm button. The entered text is read from the clicked view's tag, trimmed
     * and compared with a fixed literal. A mismatch shows an error toast and stops; a match opens
     * the plugin's manager settings URL with newActivity set, casting the context to Activity.
     */
    private void showManagerDialog() {
        new CenterEditDialog(getContext())
                .setTitle("请输入管理员密码")
                .hint("输入密码")
                .setLeft("取消")
                .setRight("确认")
                .setOnDialogClickListener((dialog, index, v) -> {
                    //点击一次则隐藏dialog
                    dialog.dismiss();
                    //确认按钮被点击
                    if (index == 1) {
                        String content = (String) v.getTag();
                        if (!"123456".equals(content.trim())) {
                            PluginRely.showToast("密码错误！");
                            return;
                        }
                        String url = Router.makePluginUrl("meta_mine") + "/mangerSetting";
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("newActivity", true);
                        Router.startActivityOrFragment((Activity) getContext(), url, bundle);
                    }
                })
                .show();
    }

    /**
     * Does nothing when the name view is missing. StatusUtil.update calls this on every registered
     * bar.
     */
    public void update() {
        Logger.I("测试机构调用","statusBar--update");
        if (mTvTname != null) {

            //获取机构信息
            Tenant tenant = UserDataManager.getInstance().getCurrentTenant();
            if (tenant != null) {

                Logger.I("测试机构调用","statusBar--update-"+tenant.getTenantId()+"///"+tenant.getAppName()+","+tenant.getName());
                // INVISIBLE rather than GONE keeps the label's space, so the name does not shift
                // when the expiry state changes.
                mExpired.setVisibility(tenant.getExpired() ? VISIBLE : INVISIBLE);//过期标志，如果过期则显示，false隐藏

                // The name is chosen in this order: tenant app name, tenant name, current user's
                // tenant name, then the app_name string. Without a tenant the order starts at the
                // user's tenant name.
                if (!TextUtils.isEmpty(tenant.getAppName())) {
                    mTvTname.setText(tenant.getAppName());
                } else if (!TextUtils.isEmpty(tenant.getName())) {
                    mTvTname.setText(tenant.getName());
                } else {
                    User user = UserDataManager.getInstance().getCurrentUser();
                    if (user != null && !TextUtils.isEmpty(user.getTenantName())) {
                        mTvTname.setText(user.getTenantName());
                    } else {
                        String appName = getResources().getString(R.string.app_name);
                        mTvTname.setText(appName);
                    }
                }
            } else {
                User user = UserDataManager.getInstance().getCurrentUser();
                if (user != null && !TextUtils.isEmpty(user.getTenantName())) {
                    mTvTname.setText(user.getTenantName());
                } else {
                    String appName = getResources().getString(R.string.app_name);
                    mTvTname.setText(appName);
                }
            }
        }
    }

    /**
     * Static state shared by all bars: the registered list, the minute timer and its main-thread
     * handler, and the cached AudioManager. Every pass over the list runs inside lock, so each
     * bar's callback runs while the lock is held.
     */
    public static class StatusUtil {
        private static final byte[] lock = new byte[0];
        private static List<StatusBar> bars;
        private static Timer timer;
        private static Handler mainHandler;

        /**
         * Null is ignored, and the contains check skips duplicates, so attaching twice still
         * leaves one entry and a single unregister removes it.
         */
        public static void registerBarView(StatusBar statusBar) {
            if (statusBar == null) {
                return;
            }
            initList();
            initTask();
            synchronized (lock) {
                if (!bars.contains(statusBar)) {
                    bars.add(statusBar);
                }
            }
        }

        /**
         * Runs only while timer is null, so only the first registration schedules it. The timer
         * first fires 60 s (60 * 1000 ms) later and then every 60 s on its own thread, posting
         * refreshTime to the main looper so the TextViews are set on the UI thread.
         */
        private static void initTask() {
            if (timer == null) {
                mainHandler = new Handler(Looper.getMainLooper());
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getMainHandler().post(() -> refreshTime());
                    }
                }, 60 * 1000, 60 * 1000);
            }
        }

        public static Handler getMainHandler() {
            return mainHandler;
        }

        public static void refreshTime() {
            sendTime();
        }

        /**
         * Formats the time again for each registered bar. Before any registration bars is null and
         * nothing happens.
         */
        private static void sendTime() {
            synchronized (lock) {
                if (bars != null) {
                    for (StatusBar bar : bars) {
                        updateTimeFor(bar, DateUtil.getCurrentAMPMTime());
                    }
                }
            }
        }

        private static void initList() {
            if (bars == null) {
                bars = new ArrayList<>();
            }
        }

        /**
         * Creates the list if needed so remove never sees null; removing a bar that was never
         * registered changes nothing.
         */
        public static void unregisterBarView(StatusBar statusBar) {
            if (statusBar == null) {
                return;
            }
            initList();
            synchronized (lock) {
                bars.remove(statusBar);
            }
        }

        public static void update() {
            synchronized (lock) {
                if (bars != null) {
                    for (StatusBar bar : bars) {
                        bar.update();
                    }
                }
            }
        }

        private static AudioManager am;

        /**
         * Each bar steps from its own progress and then writes the stream. With two bars both at
         * 5, one click up sets 6 twice; if the bars differ, the stream ends at the value of the
         * last bar in the list.
         */
        public static void addVolume(boolean add) {
            synchronized (lock) {
                if (bars != null) {
                    for (StatusBar bar : bars) {
                        addVolumeTo(bar, add);
                    }
                }
            }
        }

        /**
         * Passes no flags, so no system volume UI or sound is requested.
         */
        public static void setStreamVolume(int newV) {
            initAm();
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newV, 0);
        }

        /**
         * Takes the service from the application context, so the static field holds no activity
         * context.
         */
        private static void initAm() {
            if (am == null) {
                am = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            }
        }

        public static int getMaxVolume() {
            initAm();
            return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        /**
         * From Android P the stream's own minimum is used; on earlier releases the floor is fixed
         * at 1.
         */
        public static int getMinVolume() {
            initAm();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return am.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            } else {
                return 1;
            }
        }

        public static int getSteamVolume() {
            initAm();
            return am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }
}
