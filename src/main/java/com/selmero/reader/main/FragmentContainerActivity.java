/*
 * Generic full-window host that shows one routed page. The intent's "url" and extras pick a
 * fragment through Router, which is started into a plain frame layout, and intent flags choose the
 * full-screen mode. The activity ends itself when the app is not in the foreground, when there are
 * no extras or when no fragment matches. getHandler hands messages to the topmost fragment, and
 * timerStart is reset at each lifecycle step so the logs show the time between steps.
 */
package com.selmero.reader.main;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.selmero.reader.app.AppLifecycleManager;
import com.selmero.reader.common.R;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.NoSaveStateFrameLayout;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

public class FragmentContainerActivity extends BaseActivity<Object> {
    public FrameLayout containerLayout;
    public String url;
    public boolean gestureEnabled = true;
    public boolean animationEnabled = true;
    public boolean fullScreenContent = false; // 内容页是否全屏，即隐藏所有控件
    public boolean fullScreenShowState = false; // 是否以保留状态栏的方式全屏
    public int windowMode = 1;

    // 根据属性进入全屏
    public void applyFullScreenFlags() {
        // The two flags are applied independently, so with both set enterFullScreen runs first and
        // enterFullScreenShowState second.
        if (fullScreenContent)
            enterFullScreen();
        if (fullScreenShowState){
            enterFullScreenShowState();
        }
    }

    @Override
    public int getThemeId() {
        return R.style.Theme_FContainerActivity;
    }

    @Override
    public Handler getHandler() {
        // Like MainActivity's home fragment: messages go to the page on top first.
        BaseFragment<?> top = getCustomFragmentManager().getTopFragment();
        // Falls back to the activity's own handler before any fragment is started or when the top
        // one has no handler.
        if (top != null && top.getHandler() != null) {
            return top.getHandler();
        }
        return super.getHandler();
    }

    public long timerStart;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.I("时间","FragmentContainerActivity--super.onCreate0==用时：开始"+(System.currentTimeMillis()-timerStart));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With extras present but neither key set, show-state full screen is on and plain full
            // screen is off, so the window is still configured.
            fullScreenShowState = extras.getBoolean("isFullScreenContentShowState",true);
            fullScreenContent = extras.getBoolean("isFullScreenContent",false);
            if (fullScreenContent || fullScreenShowState){
                configWindowChanged();
            }
        }
        timerStart=System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // Both early exits come after super.onCreate, so the base activity is created before
        // finishing.
        if (!AppLifecycleManager.getInstance().isInForeground()){
            finish();
            return;
        }

        if (extras == null){
            finish();
            return;
        }
        Logger.I("时间","FragmentContainerActivity--super.onCreate1==用时："+(System.currentTimeMillis()-timerStart));
        timerStart=System.currentTimeMillis();
        containerLayout = new NoSaveStateFrameLayout(FragmentContainerActivity.this);
        containerLayout.setBackgroundColor(Color.WHITE);
        url = extras.getString("url");
        // The "http" prefix also matches https addresses; the WebView hook runs only on pads.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http")) && PluginRely.isPad()) {
            Util.hookWebView();
        }
        setContentView(containerLayout);

        ViewCompat.setOnApplyWindowInsetsListener(containerLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Logger.I("测试状态数据",systemBars.toString());
            // Only the bottom gets system-bar padding, e.g. a 48 px navigation bar gives 48 px of
            // bottom padding while the top gets none; the insets are returned unchanged.
            v.setPadding(0, 0, 0, systemBars.bottom);
            return insets;
        });

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // A missing enableGesture keeps gestures on; a value of false or 0 turns them off.
            gestureEnabled = uri.getBooleanQueryParameter("enableGesture", true);
        }

        BaseFragment fragment = Router.getFragment(url, extras);
        Logger.I("时间","FragmentContainerActivity--super.onCreate2==用时："+(System.currentTimeMillis()-timerStart));
        long oneTime = System.currentTimeMillis();
        if (fragment == null) {
            finish();
        } else {
            getCustomFragmentManager().startFragment(fragment, containerLayout);
        }
        Logger.I("时间","FragmentContainerActivity--onCreate=="+"用时："+(System.currentTimeMillis()-oneTime));
    }

    @Override
    public void onResume() {
        Logger.I("时间","FragmentContainerActivity--onStart-onResume==用时："+(System.currentTimeMillis()-timerStart));
        timerStart=System.currentTimeMillis();
        // Full-screen flags are reapplied on each resume, before the base resume runs.
        applyFullScreenFlags();
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.I("时间","FragmentContainerActivity--onCreate-onStart==用时："+(System.currentTimeMillis()-timerStart));
        timerStart=System.currentTimeMillis();
        // Drops the white background set in onCreate once the activity starts.
        containerLayout.setBackground(null);
        super.onStart();
    }
}
