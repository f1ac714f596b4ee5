/*
 * Hosts one plugin fragment in a bare activity, chosen by the "extra" intent value; only
 * "Settings" is recognised, and it maps to a SettingFragment route under the meta_mine plugin. The
 * intent bundle also carries two full-screen flags. onCreate reads them to configure the window
 * before the base onCreate runs, and onResume applies them again through applyFullScreenMode. A
 * missing bundle, an empty extra, an unknown extra or a fragment that cannot be resolved each end
 * the activity with finish().
 */
package com.selmero.reader.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.NoSaveStateFrameLayout;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.ViewUtil;

public class Settings extends BaseActivity<Object> {

    public boolean fullScreenContent;
    public boolean fullScreenContentShowState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // The base onCreate must still run before finishing, because Android requires every
        // onCreate to call through to super.
        if (bundle == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        fullScreenContentShowState = bundle.getBoolean("isFullScreenContentShowState", false);
        fullScreenContent = bundle.getBoolean("isFullScreenContent", false);
        // The window is configured before super.onCreate, so it is set before the base class
        // creates the activity.
        if (fullScreenContent || fullScreenContentShowState) {
            configWindowChanged();
        }
        super.onCreate(savedInstanceState);
        NoSaveStateFrameLayout contentView = new NoSaveStateFrameLayout(this);
        setContentView(contentView);
        String extra = bundle.getString("extra");
        if (TextUtils.isEmpty(extra)) {
            finish();
            return;
        }
        String router = null;
        // Any other extra leaves router null, and the next check treats null as empty and
        // finishes.
        if ("Settings".equals(extra)) {
            router = Router.makePluginUrl("meta_mine");
            router += "/SettingFragment";
        }
        if (TextUtils.isEmpty(router)) {
            finish();
            return;
        }
        // The full intent bundle, flags included, goes to Router.getFragment along with the route.
        BaseFragment fragmentInstance = Router.getFragment(router, bundle);
        if (fragmentInstance == null) {
            finish();
            return;
        }
        getCustomFragmentManager().startFragment(fragmentInstance, contentView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the full-screen setup is reapplied each time the activity
        // returns to the foreground.
        applyFullScreenMode();
    }

    /**
     * 将全屏的模式配置到Activity中
     */
    public void applyFullScreenMode() {
        // Both flags can be true at once; then both paths run, and the show-state path sets its
        // system UI flags last.
        if (fullScreenContent) {
            enterFullScreen();
        }
        if (fullScreenContentShowState) {            //全屏
            enterFullScreenShowState();
            View decorView = ViewUtil.getDecorView(getWindow());
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


}
